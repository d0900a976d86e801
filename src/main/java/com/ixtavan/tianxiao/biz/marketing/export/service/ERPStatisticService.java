/*
 * Supplies ERP statistics for the listed organizations in a time window, filtered by source types
 * and keyed by organization id.
 */
package com.ixtavan.tianxiao.biz.marketing.export.service;

import com.ixtavan.tianxiao.biz.marketing.export.dto.ERPStatisticData;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ERPStatisticService {
	
	Map<Long, ERPStatisticData> getERPDatas(Date beginTime, Date endTime, List<Integer> sourceTypes, List<Long> orgIds);
}
