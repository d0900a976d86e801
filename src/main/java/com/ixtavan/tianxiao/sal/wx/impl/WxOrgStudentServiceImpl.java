/*
 * Checks a mobile number against one organisation's students before an SMS code is sent, and the
 * outcome depends on the code type. The result starts as success and turns to failure in only two
 * cases: the number is taken when registering or changing phone, or it is absent when recovering a
 * password.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.wx.api.WxOrgStudentService;
import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend;
import com.ixtavan.tianxiao.sal.wx.result.CommonDataResult;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("wxOrgStudentService")
public class WxOrgStudentServiceImpl implements WxOrgStudentService {

    private static final Logger log = LoggerFactory.getLogger(WxOrgStudentServiceImpl.class);

    @Resource
    private OrgStudentDao orgStudentDao;

    @Resource
    private OrgStudentService orgStudentService;

    @Override
    public CommonDataResult<?> checkMobileExist(Long orgId, String mobile, String countryCode, int codeType){
        // 根据phone查询用户
        CommonDataResult<?> result=new CommonDataResult<>(true);
        // The third argument 0 goes to the lookup unchanged, and any non-empty list counts as the
        // number being taken, however many students share it.
        List<OrgStudent> list = orgStudentDao.getStudentByMobileAndOrgId(orgId, mobile, 0);
        // For register or phone change, a mobile already held by a student of this org is
        // rejected.
        if(CollectionUtils.isNotEmpty(list) && (codeType ==ValidateCodeSend.SendSMSTypeEnum.REGISTER.getIndex() ||
            codeType == ValidateCodeSend.SendSMSTypeEnum.MODIFY_PHONE.getIndex())){
            // 注册，修改手机号时，判断手机号是否存在
            result.setSuccess(false);
            // An empty mobile still fails, but without a message.
            if(StringUtils.isNotEmpty(mobile)){
                if(log.isDebugEnabled()) log.debug("手机号 " + mobile +" 已注册，请修改手机号");
                result.setMsg("手机已存在");
            }
        }else if(CollectionUtils.isEmpty(list) && (codeType == ValidateCodeSend.SendSMSTypeEnum.FIND_PASSWORD.getIndex())){
            // 忘记密码时，校验用户是否存在
            result.setSuccess(false);
            // Only a null or "" mobile skips the message here; a whitespace-only mobile still gets
            // one.
            if(StringUtils.isNotEmpty(mobile)){
                if(log.isDebugEnabled()) log.debug("手机号 " + mobile +" 不存在，请修改手机号");
                result.setMsg("手机号码不存在");
            }
        }
        // Any other code type, or a case that matches neither branch, returns success true with no
        // message.
        return result;
    }

    @Override
    public CommonDataResult<?> createStudentForWxRegiester(Long orgId, String mobile, String pwd) {
        return null;
    }
}
