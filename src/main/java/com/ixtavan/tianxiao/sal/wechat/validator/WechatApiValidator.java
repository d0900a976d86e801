/*
 * Decides whether a bound account may call a given API, throwing BussinessException with separate
 * error codes for a missing binding, a function not granted in the authorization, or an account
 * type the API's flags exclude.
 */
package com.ixtavan.tianxiao.sal.wechat.validator;

import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wechat.constant.WechatApi;

public class WechatApiValidator {

    public static void _4CallApi(AuthorizationInfo authInfoPo, AuthorizerInfo authorizerInfoPo, WechatApi api, boolean checkDataSync) throws BussinessException{
        if (authInfoPo == null || authorizerInfoPo == null) {
            throw new BussinessException(SalWechatErrorCode.ORG_NUBIND_WECHATAPP);
        }
        // With no api given, only the binding itself is checked.
        if (api == null) {
            return;
        }

        // An API with no permission needs no granted function; otherwise the authorization must
        // include that permission's value.
        if (api.getPermission() != null && !authInfoPo.hasFunc(api.getPermission().getValue())) {
            throw new BussinessException(SalWechatErrorCode.WECHAT_AUTHORIZATION_DENIED);
        }

        // Account type and verification status pick exactly one of four flags, and only the value
        // 1 allows the call; for example, a verified subscription account is denied when
        // getVerifiedSubscribe() returns 0.
        if(authorizerInfoPo.isServiceApp()) {
            if (authorizerInfoPo.isPassedVerify() && api.getVerifiedService() != 1) {
                throw new BussinessException(SalWechatErrorCode.WECHAT_PERMISSION_DENIED);
            }

            if (!authorizerInfoPo.isPassedVerify() && api.getUnverifiedService() != 1) {
                throw new BussinessException(SalWechatErrorCode.WECHAT_PERMISSION_DENIED);
            }
        }else {
            if (authorizerInfoPo.isPassedVerify() && api.getVerifiedSubscribe() != 1) {
                throw new BussinessException(SalWechatErrorCode.WECHAT_PERMISSION_DENIED);
            }

            if (!authorizerInfoPo.isPassedVerify() && api.getUnverifiedSubscribe() != 1) {
                throw new BussinessException(SalWechatErrorCode.WECHAT_PERMISSION_DENIED);
            }
        }		
    }

    /**
     * Convenience overload that passes false for checkDataSync.
     */
    public static void _4CallApi(AuthorizationInfo authInfoPo, AuthorizerInfo authorizerInfoPo, WechatApi api) throws BussinessException{
        _4CallApi(authInfoPo, authorizerInfoPo, api, false);
    }
}
