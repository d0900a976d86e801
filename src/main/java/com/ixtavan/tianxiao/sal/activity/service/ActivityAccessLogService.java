/*
 * Declares access-log operations for an activity, each scoped by a template type category: count
 * statistics filtered by a list of open ids, a total access count, and recording today's access
 * count.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.sal.activity.enums.TemplateTypeCategory;

import java.util.List;

public interface ActivityAccessLogService {
    
    public List<DairyCountStatistics> getLastDayLog(Long id, List<String> openIds,TemplateTypeCategory templateTypeCategory);

    public int getTotalAccessCount(Long id,TemplateTypeCategory templateTypeCategory);
    
    public void setTodayAccessCount(Long id,TemplateTypeCategory templateTypeCategory);
}
