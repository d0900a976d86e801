package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shapes the V1 kexiao dashboard figures for display: money from fen to yuan and lesson time as
 * "X小时Y分钟".
 */
public final class DashboadrKexiaoDtoHelper {

    private DashboadrKexiaoDtoHelper() {
    }

    public static Double moneyDividedBy100(Long fen) {
        if (fen == null) {
            return null;
        }
        return BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getTimeStr(Long minute) {
        long m = minute == null ? 0L : minute;
        if (m < 60) {
            return m + "分钟";
        }
        return m % 60 == 0 ? (m / 60) + "小时" : (m / 60) + "小时" + (m % 60) + "分钟";
    }
}
