/*
 * Extends the per-class kexiao figures with totals for one student, adding per-unit counters for
 * lessons and minutes. Each split* call takes one order, timetable lesson, refund or transfer
 * record and adds its amount to the times or minutes counter chosen by that record's charge unit.
 * The counters only accumulate, so each record must be passed exactly once or it is counted again.
 */
package com.ixtavan.tianxiao.sal.common.dto.kexiao;

import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Kexiao figures of one student over all classes; the split* methods keep the numbers apart by charge unit
 * (times: lessons, time: minutes), since the summed numbers mix both.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class KexiaoStudentStat extends KexiaoStatistics {

    /** Timetable lessons without an order (lesson type -1): consumed and arranged. */
    private int kexiaoNormalCount;
    /**
     * Counts arranged timetable lessons that have no order, kept separately from the arranged
     * numbers of the parent class.
     */
    private int arrangeNormalCount;

    /**
     * Each pair splits one summed figure of the parent by unit: times counts lessons, minutes
     * counts minutes.
     */
    private long contractTimes;
    private long contractMinutes;
    private long kexiaoTimes;
    private long kexiaoMinutes;
    private long refundTimes;
    private long refundMinutes;
    private long transferTimes;
    private long transferMinutes;

    /**
     * KexiaoUtil.getClassNumber gives the order's bought quantity, which goes to minutes for time
     * charging and to times otherwise.
     */
    public void splitContractNumber(OrgSignupCourse signupCourse) {
        if (ChargeUnit.isByTime(signupCourse.getChargeUnit())) {
            contractMinutes += KexiaoUtil.getClassNumber(signupCourse);
        } else {
            contractTimes += KexiaoUtil.getClassNumber(signupCourse);
        }
    }

    /** Consumed lessons only. */
    public void splitKexiaoNumber(OrgSignupCourseLesson lesson) {
        // Only a kexiao status of exactly 1 counts; null or any other status adds nothing.
        if (lesson.getKexiaoStatus() == null || lesson.getKexiaoStatus() != 1) {
            return;
        }
        if (ChargeUnit.isByTime(lesson.getChargeUnit())) {
            // Time charging adds the lesson's duration, with a null duration adding 0; times
            // charging adds one lesson per call.
            kexiaoMinutes += lesson.getLessonDuration() == null ? 0 : lesson.getLessonDuration();
        } else {
            kexiaoTimes++;
        }
    }

    public void splitRefundNumber(OrgSignupRefund refund) {
        // A null refunded count adds 0.
        long count = refund.getRefundLessonCount() == null ? 0 : refund.getRefundLessonCount();
        if (ChargeUnit.isByTime(refund.getChargeUnit())) {
            refundMinutes += count;
        } else {
            refundTimes += count;
        }
    }

    public void splitTransferNumber(TxTransferClassRecord record) {
        // The transferred quantity is the record's real lesson count, and a null adds 0.
        long count = record.getRealLessonCount() == null ? 0 : record.getRealLessonCount();
        if (ChargeUnit.isByTime(record.getChargeUnit())) {
            transferMinutes += count;
        } else {
            transferTimes += count;
        }
    }
}
