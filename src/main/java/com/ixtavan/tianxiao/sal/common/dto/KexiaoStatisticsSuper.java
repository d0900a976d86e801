/*
 * Holds one student's course statistics: display strings for tuition and class times, plus numeric
 * values and flags marked @JsonIgnore so they stay out of JSON. Static factories set the student,
 * user and optional course ids.
 */
package com.ixtavan.tianxiao.sal.common.dto;

import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

/**
 * 课销信息父类
 */
@Data
public class KexiaoStatisticsSuper {

    private Long studentId;
    @JsonIgnore
    private Long userId;

    private Long courseId;

    private Long parentCourseId;


    // 剩余学费
    private String remainTuition;
    @JsonIgnore
    private Long remainTuitionValue;

    // 总计课时信息
    private String totalClassTimesForKexiao;
    // 消课信息
    private String finishClassTimesForKexiao;
    // 剩余课时信息
    private String leftClassTimesForKexiao;

    // 已购课时信息
    private String buyClassTimesForKexiao;

    // 报读状态
    private int scheduleStatus = 1;
    // 报读次数
    private int buyCount;

    /**
     * The numeric values start at 0, so they can be read before any calculation; the String fields
     * start as null.
     */
    @JsonIgnore
    private Integer totalClassTimesForKexiaoValue = 0;
    @JsonIgnore
    private Integer finishClassTimesForKexiaoValue = 0;
    @JsonIgnore
    private Integer leftClassTimesForKexiaoValue = 0;

    /**
     * Defaults to the code of the by-times charge unit.
     */
    private Integer chargeUnitType = ChargeUnit.BY_TIMES.getCode();

    // 1 表示课销信息已填写完整
    @JsonIgnore
    private Integer kexiaoInfoFillStatus = 1;
    @JsonIgnore
    private boolean currentCourseCanSetInfo = true;

    @JsonIgnore
    private boolean hasSignupCourseRecord = true;

    @JsonIgnore
    private boolean canShowTotalKexiaoInfo;

    @JsonIgnore
    private Integer orgStudentCourseStatus;

    private boolean hasLesson;

    public KexiaoStatisticsSuper() {

    }

    /**
     * Sets no ids, so every field keeps its default.
     */
    public static KexiaoStatisticsSuper newInstanceWithUserId() {
        return new KexiaoStatisticsSuper();
    }

    /**
     * Delegates to the three-argument factory with a null courseId.
     */
    public static KexiaoStatisticsSuper newInstance(Long studentId, Long userId) {
        return  newInstance(studentId, userId, null);
    }

    public static KexiaoStatisticsSuper newInstance(Long studentId, Long userId, Long courseId) {
        KexiaoStatisticsSuper kss = new KexiaoStatisticsSuper();
        kss.setStudentId(studentId);
        kss.setUserId(userId);
        kss.setCourseId(courseId);
        return kss;
    }

    public boolean isKexiaoFillOver() {
        // intValue throws NullPointerException if kexiaoInfoFillStatus has been set to null.
        return kexiaoInfoFillStatus.intValue() == 1;
    }

    /**
     * Jackson reads this getter as a separate property, canShowKexiaoInfo, so the value reaches
     * JSON even though the field is ignored.
     */
    public boolean isCanShowKexiaoInfo() {
        return canShowTotalKexiaoInfo;
    }
}
