/*
 * Declares student registration and password reset over SMS codes, each scoped by org id. Codes
 * are sent and checked per business type. checkAndResetStudentPwd takes the SMS code itself, but
 * createStudentForWxRegiester takes none, so any code check for registration happens in a separate
 * call. Results come back wrapped in CommonDataResult, except sendStudentPwd, which returns a
 * boolean.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend;
import com.ixtavan.tianxiao.sal.wx.result.CommonDataResult;

public interface RegisterService {

    //新生注册，给学生设置密码，发送新密码短信
    boolean sendStudentPwd(Long orgId, Long studentId);
    
    //发送短信验证码
    CommonDataResult<?> sendSMSCode(Long orgId, String mobile, String countryCode, ValidateCodeSend.BizTypeEnum bizType, int codeType);
    
    //验证短信验证码
    CommonDataResult<?> checkSMSCode(Long orgId, String mobile, String smsCode, ValidateCodeSend.BizTypeEnum bizType);
    
    //微信注册，创建一个新的学生
    CommonDataResult<OrgStudent> createStudentForWxRegiester(Long orgId, String mobile, String countryCode, String password);
    
    //微信端重置学生密码
    CommonDataResult<OrgStudent> checkAndResetStudentPwd(Long orgId, String mobile, String smsCode, String password);
}
