/*
 * Declares a lookup that returns the template types belonging to a given category.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.sal.activity.dto.TemplateTypeDto;
import com.ixtavan.tianxiao.sal.activity.enums.TemplateTypeCategory;

import java.util.List;

public interface TemplateTypeService {

    public List<TemplateTypeDto> getTypesByCategory(TemplateTypeCategory templateTypeCategory);
    
}
