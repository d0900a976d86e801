/*
 * Lists the template types that belong to one TemplateTypeCategory.
 */
package com.ixtavan.tianxiao.sal.commons.service;

import com.ixtavan.tianxiao.sal.activity.dto.TemplateTypeDto;
import com.ixtavan.tianxiao.sal.commons.enums.TemplateTypeCategory;

import java.util.List;

public interface TemplateTypeService {

    List<TemplateTypeDto> getTypesByCategory(TemplateTypeCategory category);

}
