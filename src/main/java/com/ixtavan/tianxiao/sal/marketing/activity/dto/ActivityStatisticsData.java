/*
 * Carries per-organization activity statistics: the activity count plus the browse and enroll
 * counts inherited from the base info. Both static helpers copy those three figures into an export
 * DTO, either a new instance or one the caller already holds.
 */
package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ActivityStatisticsData extends ActivityBaseInfo {
    private static final Logger log = LoggerFactory.getLogger(ActivityStatisticsData.class);
    /**
     * Activity count for one organization; the export service fills it with the number of
     * activities returned for the queried start and end times.
     */
    private int activityTotal;

    public static ExportDto getExportDtoInstance(ActivityStatisticsData activityStaticData){
        ExportDto export = new ExportDto();
        export.setActivityTotal(activityStaticData.getActivityTotal());
        export.setActivityAccessTotal(activityStaticData.getBrowseCount());
        export.setActivityEnrollTotal(activityStaticData.getEnrollCount());
        return export;
    }

    /**
     * Overwrites only these three export fields and leaves any other values already on exportDto
     * as they were.
     */
    public static void setExportDto(ActivityStatisticsData activityStaticData,ExportDto exportDto){
        exportDto.setActivityTotal(activityStaticData.getActivityTotal());
        exportDto.setActivityAccessTotal(activityStaticData.getBrowseCount());
        exportDto.setActivityEnrollTotal(activityStaticData.getEnrollCount());
    }
}
