/*
 * Contract for the dashboard: return ranked index rows for a request, and import past or recent
 * records that feed those rows.
 */
package com.ixtavan.tianxiao.biz.dashboard.service;

import com.ixtavan.tianxiao.biz.dashboard.dto.YunyingIndexDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.YunyingIndexRequestParamDto;

import java.util.List;

public interface YunyingIndexService {

	List<YunyingIndexDto> getIndexDashBoard(YunyingIndexRequestParamDto paramDto);
	
	void importOldData();
	
	void importData();
}
