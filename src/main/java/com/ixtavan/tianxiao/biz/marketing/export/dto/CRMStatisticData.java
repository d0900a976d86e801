/*
 * Holds four CRM counts and copies them onto an ExportDto field by field.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

@Data
public class CRMStatisticData {

    private int consultUserTotal;//活跃的咨询人
    private int studentTotal;//学生总数
    private int incrementStudentTotal;//新增学生总数
    private int studyStudentTotal;//正式学习人数数

    /**
     * Takes the source first and the target second and fills the target in place; a null argument
     * throws NullPointerException, and fields never set copy as 0.
     */
    public static void buidExportDtoByCRMStatisticData(CRMStatisticData crmStatisticData, ExportDto exportDto) {
        exportDto.setConsultUserTotal(crmStatisticData.getConsultUserTotal());
        exportDto.setIncrementStudentTotal(crmStatisticData.getIncrementStudentTotal());
        exportDto.setStudentTotal(crmStatisticData.getStudentTotal());
        exportDto.setStudyStudentTotal(crmStatisticData.getStudyStudentTotal());
    }
}
