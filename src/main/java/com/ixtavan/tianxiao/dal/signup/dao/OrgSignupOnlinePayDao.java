/*
 * Data-access contract for online signup payment records that adds lookups by SMS key and by
 * purchase id to the generic CommonDao operations, plus a count over a purchase id, mobile and
 * date. Each lookup takes optional varargs field names.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupOnlinePay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;

public interface OrgSignupOnlinePayDao extends CommonDao<OrgSignupOnlinePay> {
    public static final String ENC_KEY = "TTS_SIGNUP_KEY";

    OrgSignupOnlinePay getBySmsKey(String smsKey, String... fields);

    OrgSignupOnlinePay getLastRecordByPurchaseId(Long purchaseId, String... fields);

    int countByMobileAndPurchaseId(Long purchaseId, String mobile, Date date);

    /**
     * A format string with four %s slots, filled in order by the caller.
     */
    @Deprecated
    static final String SIGNUP_PAY_SMS_CONTENT_TEMPLATE = "您正在报名『%s』的%s,费用%s元。点击链接完成缴费：%s";

    @Deprecated
    static final String SIGNUP_COMPLETE_SMS_CONTENT_TEMPLATE = "恭喜您成功报名『%s』的%s,费用%s元。点击链接查看报名凭证：%s";
}
