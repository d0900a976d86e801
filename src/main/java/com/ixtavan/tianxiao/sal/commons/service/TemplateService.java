/*
 * Pages through the templates of one type id within a TemplateTypeCategory, with PageInfo choosing
 * the page.
 */
package com.ixtavan.tianxiao.sal.commons.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.sal.activity.dto.TemplateDto;
import com.ixtavan.tianxiao.sal.commons.enums.TemplateTypeCategory;

import java.util.List;

public interface TemplateService {

    List<TemplateDto> getTemplateByTypeId(int typeId, TemplateTypeCategory category, PageInfo pageInfo);
}
