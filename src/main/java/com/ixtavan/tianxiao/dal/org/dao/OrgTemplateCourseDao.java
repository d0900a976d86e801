package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgTemplateCourse;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgTemplateCourseDao extends CommonDao<OrgTemplateCourse> {

    /** The org's courses of the template type (null: any) with this status (null: any), by id. */
    List<OrgTemplateCourse> getByOrgIdAndType(Integer orgId, Integer type, Integer status);

    /** Deletes the org's courses of the template type. */
    int deleteByOrgIdAndType(Integer orgId, Integer type);
}
