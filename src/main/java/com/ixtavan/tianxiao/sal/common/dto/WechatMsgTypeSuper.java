package com.ixtavan.tianxiao.sal.common.dto;

import com.ixtavan.tianxiao.constants.sms.TxWechatTemplateMsgType;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;

/**
 * A WeChat template message's values; the type names the template's texts (see WechatTemplateMsgHelper).
 */
public abstract class WechatMsgTypeSuper {

    public abstract TxWechatTemplateMsgType getType();

    /** "MM月dd日 HH:mm-HH:mm"; "-" when the start is unknown. */
    protected String createCourseTime(Long startTime, Long endTime) {
        if (startTime == null) {
            return "-";
        }
        String start = DateUtil.getStrByDateFormate(new Date(startTime), "MM月dd日 HH:mm");
        return endTime == null ? start : start + "-" + DateUtil.getStrByDateFormate(new Date(endTime), "HH:mm");
    }

    /** "yyyy-MM-dd HH:mm-HH:mm". */
    protected String createFullCourseTime(long startTime, long endTime) {
        return DateUtil.getStrByDateFormate(new Date(startTime), "yyyy-MM-dd HH:mm") + "-"
            + DateUtil.getStrByDateFormate(new Date(endTime), "HH:mm");
    }
}
