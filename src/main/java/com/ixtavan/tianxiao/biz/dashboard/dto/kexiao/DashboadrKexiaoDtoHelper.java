package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao;

import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.sal.course.enums.CourseConsumeRuleEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shapes the kexiao dashboard figures for display: money from fen to yuan, minutes to hours (two
 * decimals) and the labels of course type, charge type, charge unit, kexiao rule and sign status.
 */
public final class DashboadrKexiaoDtoHelper {

    /** Lessons that one by-times kexiao record stands for. */
    public static final int DEFAULT_LESSON_TIMES = 1;

    private DashboadrKexiaoDtoHelper() {
    }

    public static Double moneyDividedBy100(Long fen) {
        if (fen == null) {
            return null;
        }
        return BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double twoDecimal(Double value) {
        if (value == null) {
            return null;
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double durationM2H(Integer minute) {
        if (minute == null) {
            return null;
        }
        return BigDecimal.valueOf(minute).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getCourseTypeStr(Integer courseType) {
        CourseTypeEnum type = CourseTypeEnum.getByCode(courseType);
        return type == null ? "" : type.getMsg();
    }

    public static String getChargeTypeStr(Integer chargeType) {
        if (chargeType == null) {
            return "";
        }
        if (chargeType == ChargeType.BY_PERIODS.getCode()) {
            return "按期";
        }
        if (chargeType == ChargeType.BY_CLASSHOUR.getCode()) {
            return "按课时";
        }
        return "其他";
    }

    public static String getChargeUnitStr(Integer chargeUnit) {
        return chargeUnit == null ? "" : ChargeUnit.getByCode(chargeUnit).getDesc();
    }

    public static String getKexiaoRuleStr(Integer kexiaoRule) {
        String desc = CourseConsumeRuleEnum.getRuleDescByValue(kexiaoRule);
        return desc == null ? "" : desc;
    }

    /** A refund row shows its quit-class time; a lesson row "yyyy-MM-dd HH:mm-HH:mm". */
    public static String getLessonTimeStr(Date lessonStartTime, Date lessonEndTime, Date quitClassTime) {
        if (quitClassTime != null) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(quitClassTime);
        }
        if (lessonStartTime == null) {
            return "";
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(lessonStartTime);
        return lessonEndTime == null ? time : time + "-" + new SimpleDateFormat("HH:mm").format(lessonEndTime);
    }

    /** A refund row reads "退班"; a lesson row the sign status of the student. */
    public static String getSigninStatusStr(Integer signinStatus, Date quitClassTime) {
        if (quitClassTime != null) {
            return "退班";
        }
        return SignStatus.createSignStr(signinStatus);
    }
}
