/*
 * Holds clue counts by source and copies them onto an ExportDto.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

@Data
public class ConsultMessageStatisticData {
    /**
     * 查询咨询信息部分的数据
     */

    private int clueTotal;//线索总数
    private int clueWechat;//微信
    private int clueReserve;//邀约试听
    private int clueCall;//电话

    // 转换
    public static void buildExportDtoByConsultMessageStatisticData(ExportDto exportDto, ConsultMessageStatisticData consultMessageStatisticData) {
        // Takes the target first and the source second, the reverse of the CRM builder; each count
        // is copied as is, 0 if never set, and a null argument throws NullPointerException.
        exportDto.setClueTotal(consultMessageStatisticData.getClueTotal());
        exportDto.setClueCall(consultMessageStatisticData.getClueCall());
        exportDto.setClueReserve(consultMessageStatisticData.getClueReserve());
        exportDto.setClueWechat(consultMessageStatisticData.getClueWechat());
    }
}
