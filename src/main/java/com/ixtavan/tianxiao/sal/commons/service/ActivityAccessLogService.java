/*
 * Contract for per-org access statistics within one TemplateTypeCategory: daily count rows for a
 * list of category ids, a total count, and a call that sets today's count.
 */
package com.ixtavan.tianxiao.sal.commons.service;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.sal.commons.enums.TemplateTypeCategory;

import java.util.List;

public interface ActivityAccessLogService {

    List<DairyCountStatistics> getLastDayLog(Long orgId, List<String> categoryIds, TemplateTypeCategory category);

    int getTotalAccessCount(Long orgId, TemplateTypeCategory category);

    void setTodayAccessCount(Long orgId, TemplateTypeCategory category);
}
