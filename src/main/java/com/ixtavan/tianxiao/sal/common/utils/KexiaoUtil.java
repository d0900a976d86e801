package com.ixtavan.tianxiao.sal.common.utils;

import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Kexiao arithmetic shared by the course, student and signup parts.
 */
public class KexiaoUtil {

    private KexiaoUtil() {
    }

    /**
     * The lessons an order bought, in the unit lessons are counted in: minutes for by-time charging (hours * 60,
     * half hours * 30, minutes as they are), lessons otherwise.
     */
    public static long getClassNumber(OrgSignupCourse signupCourse) {
        long count = signupCourse.getLessonCount() == null ? 0 : signupCourse.getLessonCount();
        Integer unit = signupCourse.getChargeUnit();
        if (ChargeUnit.BY_HOUR.getCode().equals(unit)) {
            return count * 60;
        }
        if (ChargeUnit.BY_HALF_HOUR.getCode().equals(unit)) {
            return count * 30;
        }
        return count;
    }

    /** Minutes shown as class hours, up to two decimals: 90 gives "1.5", 120 gives "2", 50 gives "0.83". */
    public static String classHourFormat(long minutes) {
        return BigDecimal.valueOf(minutes).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP).stripTrailingZeros()
            .toPlainString();
    }
}
