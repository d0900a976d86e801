/*
 * Holds course, payment, comment, teacher and room figures and copies them onto an ExportDto
 * through one static builder.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

/**
 * 需要查询ERP课务统计的数据
 */
@Data
public class ERPStatisticData {
    private int courseTotal;//课程总数
    private int arrangedClassTotal;//排课班次
    private int lessonTotal;//上课节数
    private int courseSmsTotal;//消课数
    /**
     * Amounts are doubles and carry binary rounding; this class does no rounding or formatting
     * before copying them.
     */
    private double incomeSum;//实际收款总和
    private int incomeTotal;//缴费记录总次数
    private int signLessonTotal;//签到消课节数
    private int signStudentTotal;//签到消课数
    private double cashPurchaseSum;//退款金额
    private double balanceSum;//账户余额
    private int commentByStudent;//学生评论总数
    private int commentByTeacher;//老师评论总数
    private int teacherTotal;//老师总数
    private int roomTotal;//上课地点总数


    /**
     * Writes into exportDto in place with the target first, one setter per field, so the same
     * ExportDto can also be filled by the CRM and consult builders; a null argument throws
     * NullPointerException.
     */
    public static void buildExportDtoByERPStatisticData(ExportDto exportDto, ERPStatisticData erpStatisticData) {
        exportDto.setCourseTotal(erpStatisticData.getCourseTotal());
        exportDto.setArrangedClassTotal(erpStatisticData.getArrangedClassTotal());
        exportDto.setLessonTotal(erpStatisticData.getLessonTotal());
        exportDto.setCourseSmsTotal(erpStatisticData.getCourseSmsTotal());
        // incomeSum is a money total while incomeTotal is a count of payment records; both are
        // copied unchanged.
        exportDto.setIncomeSum(erpStatisticData.getIncomeSum());
        exportDto.setIncomeTotal(erpStatisticData.getIncomeTotal());
        exportDto.setSignLessonTotal(erpStatisticData.getSignLessonTotal());
        exportDto.setSignStudentTotal(erpStatisticData.getSignStudentTotal());
        exportDto.setCashPurchaseSum(erpStatisticData.getCashPurchaseSum());
        exportDto.setCommentByStudent(erpStatisticData.getCommentByStudent());
        exportDto.setCommentByTeacher(erpStatisticData.getCommentByTeacher());
        exportDto.setTeacherTotal(erpStatisticData.getTeacherTotal());
        exportDto.setRoomTotal(erpStatisticData.getRoomTotal());

    }
}
