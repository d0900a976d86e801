/*
 * Accumulates the figures of one order into a KexiaoStatistics it was given, through chained add
 * calls and a final build. addSignupCourse must come before the lesson sums because number reads
 * the charge unit it sets: by-time orders count minutes, others count lessons. Amount and number
 * fields are added to, so calling an add method twice doubles its share. Ids, charge unit and
 * completeStatus are instead overwritten by the last addSignupCourse.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;

/**
 * Fills the kexiao figures of one order from its rows: the order first (it gives the charge unit), then the lesson
 * sums of the order (sum of amount, lessonDuration and lessonCount per order), its transfer and refund sums. A null
 * row adds nothing.
 */
class KexiaoStatisticsBuilder {

    /**
     * The object passed in is changed directly, and build hands back this same instance.
     */
    private final KexiaoStatistics stat;

    KexiaoStatisticsBuilder(KexiaoStatistics stat) {
        this.stat = stat;
    }

    /** An order without a lesson count that is not refunded leaves the figures incomplete (completeStatus 1). */
    KexiaoStatisticsBuilder addSignupCourse(OrgSignupCourse signupCourse) {
        // A null user or class id is stored as 0.
        stat.setUserId(signupCourse.getUserId() == null ? 0 : signupCourse.getUserId());
        stat.setClassId(signupCourse.getClassId() == null ? 0 : signupCourse.getClassId());
        stat.setChargeUnit(signupCourse.getChargeUnit());
        stat.setContractAmount(stat.getContractAmount() + signupCourse.getTotalPayPrice());
        stat.setContractNumber(stat.getContractNumber() + KexiaoUtil.getClassNumber(signupCourse));
        int status = signupCourse.getStatus() == null ? 0 : signupCourse.getStatus();
        // Example: status QUIT_CLASS with no lesson count gives 0, while a paid order whose
        // lessonCount is null or 0 gives 1.
        boolean refunded = status == SignupCourseStatus.QUIT_CLASS.getCode()
            || status == SignupCourseStatus.QUIT_PURCHASE.getCode();
        boolean hasCount = signupCourse.getLessonCount() != null && signupCourse.getLessonCount() > 0;
        stat.setCompleteStatus(hasCount || refunded ? 0 : 1);
        return this;
    }

    KexiaoStatisticsBuilder addArrangedNormalLesson(OrgSignupCourseLesson sum) {
        if (sum != null) {
            stat.setArrangeNormalAmount(stat.getArrangeNormalAmount() + amount(sum));
            stat.setArrangeNormalNumber(stat.getArrangeNormalNumber() + number(sum));
        }
        return this;
    }

    /**
     * Free lessons add only to the count, never to an amount.
     */
    KexiaoStatisticsBuilder addArrangedFreeLesson(OrgSignupCourseLesson sum) {
        if (sum != null) {
            stat.setArrangeFreeNumber(stat.getArrangeFreeNumber() + number(sum));
        }
        return this;
    }

    KexiaoStatisticsBuilder addKexiaoNormalLesson(OrgSignupCourseLesson sum) {
        if (sum != null) {
            stat.setKexiaoNormalAmount(stat.getKexiaoNormalAmount() + amount(sum));
            stat.setKexiaoNormalNumber(stat.getKexiaoNormalNumber() + number(sum));
        }
        return this;
    }

    KexiaoStatisticsBuilder addKexiaoFreeLesson(OrgSignupCourseLesson sum) {
        if (sum != null) {
            stat.setKexiaoFreeNumber(stat.getKexiaoFreeNumber() + number(sum));
        }
        return this;
    }

    KexiaoStatisticsBuilder addTransferRecord(TxTransferClassRecord sum) {
        if (sum != null) {
            // Null parts of the transfer sum add 0, so a partly filled row still counts what it
            // has.
            stat.setTransferAmount(stat.getTransferAmount() + value(sum.getLessonMoney()));
            stat.setTransferNormalNumber(stat.getTransferNormalNumber() + value(sum.getRealLessonCount()));
            stat.setTransferFreeNumber(stat.getTransferFreeNumber() + value(sum.getFreeLessonCount()));
        }
        return this;
    }

    /** The refunded money is refundFee plus refundPrice, as in the other kexiao figures. */
    KexiaoStatisticsBuilder addRefundRecord(OrgSignupRefund refund) {
        if (refund != null) {
            stat.setRefundAmount(stat.getRefundAmount() + value(refund.getRefundFee()) + value(refund.getRefundPrice()));
            stat.setRefundNormalNumber(stat.getRefundNormalNumber() + value(refund.getRefundLessonCount()));
        }
        return this;
    }

    /**
     * Calls made after build still change the returned object, since nothing is copied.
     */
    KexiaoStatistics build() {
        return stat;
    }

    /** Minutes for by-time charging, lessons otherwise. */
    private long number(OrgSignupCourseLesson sum) {
        // Example: by-time charging with lessonDuration 90 adds 90, while charging by count with
        // lessonCount 2 adds 2.
        if (ChargeUnit.isByTime(stat.getChargeUnit())) {
            return value(sum.getLessonDuration());
        }
        return sum.getLessonCount();
    }

    private static long amount(OrgSignupCourseLesson sum) {
        return value(sum.getAmount());
    }

    private static long value(Number n) {
        // Null becomes 0, and a fractional Number loses its fraction in longValue.
        return n == null ? 0 : n.longValue();
    }
}
