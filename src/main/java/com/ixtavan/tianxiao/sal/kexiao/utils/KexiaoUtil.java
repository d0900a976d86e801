package com.ixtavan.tianxiao.sal.kexiao.utils;

import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.SignStatus;

/**
 * Kexiao rules of the sign based consumption.
 */
public class KexiaoUtil {

    private KexiaoUtil() {
    }

    /**
     * Whether a sign status consumes the lesson under a consume rule: the rule is a bit mask of the
     * statuses that consume (1 signed, 2 leave, 4 absent), e.g. rule 5 consumes on signed or absent.
     * Unsigned or unknown statuses never consume.
     */
    public static LessonStatus getKexiaoStatus(Integer signStatus, Integer ruleValue) {
        if (signStatus == null || ruleValue == null) {
            return LessonStatus.UN_START;
        }
        int bit = 0;
        if (signStatus == SignStatus.SIGNED.getCode()) {
            bit = 1;
        } else if (signStatus == SignStatus.LEAVE.getCode()) {
            bit = 2;
        } else if (signStatus == SignStatus.ABSENT.getCode()) {
            bit = 4;
        }
        return (bit & ruleValue) > 0 ? LessonStatus.FINISHED : LessonStatus.UN_START;
    }
}
