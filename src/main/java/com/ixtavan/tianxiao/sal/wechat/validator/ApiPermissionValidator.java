/*
 * Guards a WeChat API call by running checks in a fixed order: an account is bound, the
 * authorization grants the wanted permission, the account type and verification meet the caller's
 * two flags, and related data is not mid-sync. The first failing check throws a BussinessException
 * with its own error code, and passing every check just returns. It keeps no state.
 */
package com.ixtavan.tianxiao.sal.wechat.validator;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatAppServiceType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatPermission;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;

public class ApiPermissionValidator {

    /**
     * 接口权限验证
     * authorizationInfo
     *      授权关系信息
     * authorizerInfo
     *      授权账号信息
     * desiredFunc
     *      描述接口的权限限制要求
     * @param authorizationInfo
     * @param authorizerInfo
     * @param desiredFunc
     * @throws BussinessException
     */
    public static void _4CallApi(AuthorizationInfo authorizationInfo,AuthorizerInfo authorizerInfo, WechatPermission desiredFunc, boolean iSForwardPassedVerify, boolean iSServiceAccount) throws BussinessException{
        //1.未指定微信公众号
        if(authorizationInfo==null || authorizerInfo==null){
            throw new BussinessException(SalWechatErrorCode.ORG_NUBIND_WECHATAPP);
        }
        //2.授权关系缺权限
        if(!authorizationInfo.hasFunc(desiredFunc.getValue())){
            throw new BussinessException(SalWechatErrorCode.WECHAT_AUTHORIZATION_DENIED);
        }
        //3.账号权限不足（2 表示服务号）
        if(iSServiceAccount && authorizerInfo.getServiceType().intValue() != WechatAppServiceType.SERVICE_APP.getValue()){
            throw new BussinessException(SalWechatErrorCode.WECHAT_PERMISSION_DENIED);
        }
        //4.账号未验证
        if(iSForwardPassedVerify && !authorizerInfo.isPassedVerify()) {
            throw new BussinessException(SalWechatErrorCode.WECHAT_PERMISSION_DENIED);
        }
        //5.数据未同步完成
        switch(desiredFunc) {
            case USER_MANAGE:
                if(authorizerInfo.getFansSyncStatus().intValue() == WechatDataSyncStatus.ONGOING.getValue())
                    throw new BussinessException(SalWechatErrorCode.WECHAT_DATA_IN_SYNC);
                break;
            case WECHAT_MEDIA:
                if(authorizerInfo.getMediaNewsSyncStatus().intValue() == WechatDataSyncStatus.ONGOING.getValue())
                    throw new BussinessException(SalWechatErrorCode.WECHAT_DATA_IN_SYNC);
                break;
            default:
                break;
        }
    }
}
