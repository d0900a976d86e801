/*
 * Declares a batch edit and a lookup of template courses for an org and type.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgTemplateCourse;
import com.ixtavan.tianxiao.sal.organization.org.dto.TemplateCourseDto;

import java.util.List;
import java.util.Map;

public interface OrgTemplateCourseService {
    void batchEdit(int orgId, int type, Map<Integer, List<TemplateCourseDto>> courseDtos);

    /**
     * type is a boxed Integer here, unlike the int in batchEdit.
     */
    List<OrgTemplateCourse> getByOrgIdTemplate(int orgId, Integer type, int status);
    
}
