/*
 * Supplies WechatStatisticData keyed by organization id for the listed organizations over a time
 * window, with an int statisticType argument.
 */
package com.ixtavan.tianxiao.biz.marketing.export.service;

import com.ixtavan.tianxiao.biz.marketing.export.dto.WechatStatisticData;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WechatStatisticService {
	
	Map<Long, WechatStatisticData> getWechatStatisticData(Date beginTime, Date endTime, List<Long> orgIds, int statisticType);
}
