/*
 * Builds a display label for a WeChat account from its service-type code and verification code.
 */
package com.ixtavan.tianxiao.dal.wechat.constant;

public class WechatType {
    public static final String CONFIRM_SERVICE = "认证服务号";
    public static final String NOT_CONFIRM_SERVICE = "未认证服务号";
    public static final String CONFIRM_SUBSCRIBE = "认证订阅号";
    public static final String NOT_CONFIRM_SUBSCRIBE = "未认证订阅号";
    public static final String NOT_BIND = "未绑定";

    /**
     * Null in either argument gives NOT_BIND. Only service type 2 counts as a service account, so
     * codes 0 and 1 both get subscription labels. Any verifyType other than NOT_VERIFY's value
     * counts as verified. Example: (2, the NOT_VERIFY value) gives NOT_CONFIRM_SERVICE.
     */
    public static String getWechatType(Integer serviceType, Integer verifyType) {
        if (serviceType == null || verifyType == null) {
            return NOT_BIND;
        }

        if (verifyType == WechatAppVerifyType.NOT_VERIFY.getValue()) {
            if (serviceType == WechatAppServiceType.SERVICE_APP.getValue()) {
                return NOT_CONFIRM_SERVICE;
            } else {
                return NOT_CONFIRM_SUBSCRIBE;
            }
        } else {
            if (serviceType == WechatAppServiceType.SERVICE_APP.getValue()) {
                return CONFIRM_SERVICE;
            } else {
                return CONFIRM_SUBSCRIBE;
            }
        }
    }
}
