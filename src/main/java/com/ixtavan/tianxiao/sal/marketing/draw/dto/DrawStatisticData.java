/*
 * Adds an activity total to the inherited draw fields, with accessors generated by Lombok. Both
 * helpers copy the activity total and the inherited user and winner counts into an ExportDto.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

@Data
public class DrawStatisticData extends DrawActivityBase{

    private Integer drawActivityTotal;

    /**
     * Builds a new ExportDto holding only these three totals.
     */
    public static ExportDto getExportDtoInstance(DrawStatisticData drawStatisticData) {
        ExportDto exportDto = new ExportDto();
        exportDto.setDrawActivityTotal(drawStatisticData.getDrawActivityTotal());
        exportDto.setDrawUserTotal(drawStatisticData.getUserCount());
        exportDto.setDrawWinnerTotal(drawStatisticData.getWinnerCount());
        return exportDto;
    }

    /**
     * Overwrites just these three totals on an existing ExportDto and leaves its other fields as
     * they were.
     */
    public static void setExportDto(DrawStatisticData drawStatisticData, ExportDto exportDto) {
        exportDto.setDrawActivityTotal(drawStatisticData.getDrawActivityTotal());
        exportDto.setDrawUserTotal(drawStatisticData.getUserCount());
        exportDto.setDrawWinnerTotal(drawStatisticData.getWinnerCount());
    }

}
