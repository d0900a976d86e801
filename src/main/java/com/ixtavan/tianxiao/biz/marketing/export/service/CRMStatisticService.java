/*
 * Supplies CRM consultation statistics for the listed organizations over a time window, keyed by
 * organization id.
 */
package com.ixtavan.tianxiao.biz.marketing.export.service;

import com.ixtavan.tianxiao.biz.marketing.export.dto.CRMStatisticData;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CRMStatisticService {
	
	Map<Long, CRMStatisticData> getConsultUserSData(Date beginTime, Date endTime, List<Long> orgIds);
}
