/*
 * Declares a paged lookup of templates for one template type id within a template type category.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.sal.activity.dto.TemplateDto;
import com.ixtavan.tianxiao.sal.activity.enums.TemplateTypeCategory;

import java.util.List;

public interface TemplateService {
    
    public List<TemplateDto> getTemplateByTypeId(int tyepId,TemplateTypeCategory templateTypeCategory,PageInfo pageInfo);
}
