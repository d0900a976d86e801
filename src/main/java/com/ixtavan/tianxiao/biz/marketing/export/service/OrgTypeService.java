/*
 * Looks up organization type details for the given organization ids, returned keyed by id.
 */
package com.ixtavan.tianxiao.biz.marketing.export.service;

import com.ixtavan.tianxiao.biz.marketing.export.dto.OrgTypeDto;

import java.util.List;
import java.util.Map;

public interface OrgTypeService {
	
	Map<Long, OrgTypeDto> getOrgTypeDtoMap(List<Long> orgIds);
}
