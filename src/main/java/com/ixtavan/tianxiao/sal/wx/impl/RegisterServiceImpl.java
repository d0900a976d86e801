package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.wx.api.RegisterService;
import com.ixtavan.tianxiao.sal.wx.api.ValidateCodeService;
import com.ixtavan.tianxiao.sal.wx.api.WxOrgStudentService;
import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend;
import com.ixtavan.tianxiao.sal.wx.result.CommonDataResult;
import com.ixtavan.tianxiao.sal.wx.result.ValidateCodeSendResult;
import com.ixtavan.tianxiao.util.encrypt.PasswordUtil;

import java.security.SecureRandom;
import java.util.Date;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sign-up, mobile and password SMS of the online school's students: SMS check codes (ValidateCodeService, valid
 * VALID_MINUTES, texts naming the org), students created by mobile and password, passwords reset by code or texted.
 */
@Service
public class RegisterServiceImpl implements RegisterService {

    static final int VALID_MINUTES = 10;

    @Autowired
    private ValidateCodeService validateCodeService;
    @Autowired
    private WxOrgStudentService wxOrgStudentService;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private CommonMsgService commonMsgService;

    /** Gives the org's student a new random password and texts it; false when the student has no mobile. */
    @Override
    public boolean sendStudentPwd(Long orgId, Long studentId) {
        OrgStudent student = orgStudentDao.getById(studentId);
        if (student == null || !orgId.equals(student.getOrgId()) || StringUtils.isBlank(student.getMobile())) {
            return false;
        }
        String password = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());
        student.setPwd(PasswordUtil.createHash(password));
        student.setUpdateTime(new Date());
        orgStudentDao.update(student, "pwd", "updateTime");
        String text = String.format(ValidateCodeSend.BizTypeEnum.SmsRandomPassword.getContent(), orgName(orgId),
                student.getMobile(), password);
        return commonMsgService.sendTxSms(orgId, null, null, null, null, null, studentId, student.getMobile(), text);
    }

    /**
     * Texts a check code of the biz type to the mobile, after the mobile check of the code type (a
     * ValidateCodeSend.SendSMSTypeEnum index: a new mobile must be free in the org, a found password's must be
     * there).
     */
    @Override
    public CommonDataResult<?> sendSMSCode(Long orgId, String mobile, String countryCode,
            ValidateCodeSend.BizTypeEnum bizType, int codeType) {
        CommonDataResult<?> check = wxOrgStudentService.checkMobileExist(orgId, mobile, countryCode, codeType);
        if (!check.isSuccess()) {
            return check;
        }
        ValidateCodeSend vcs = vcs(mobile, bizType);
        vcs.setEffectMinute(VALID_MINUTES);
        vcs.setOtherBizName(orgName(orgId));
        return toResult(validateCodeService.createAndSendCheckCode(vcs, true));
    }

    @Override
    public CommonDataResult<?> checkSMSCode(Long orgId, String mobile, String smsCode,
            ValidateCodeSend.BizTypeEnum bizType) {
        return toResult(validateCodeService.check(vcs(mobile, bizType), smsCode));
    }

    /** A new student of the org with the mobile (also its name) and password; fails when the mobile is taken. */
    @Override
    public CommonDataResult<OrgStudent> createStudentForWxRegiester(Long orgId, String mobile, String countryCode,
            String password) {
        CommonDataResult<OrgStudent> result = new CommonDataResult<>(false);
        if (StringUtils.isAnyBlank(mobile, password)) {
            result.setMsg("手机号和密码不能为空");
            return result;
        }
        if (orgStudentDao.getStudentByMobileAndOrgId(orgId, mobile) != null) {
            result.setMsg("手机已存在");
            return result;
        }
        Date now = new Date();
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setName(mobile);
        student.setMobile(mobile);
        student.setPwd(PasswordUtil.createHash(password));
        student.setDelStatus(DeleteStatus.NORMAL.getValue());
        student.setCreateTime(now);
        student.setUpdateTime(now);
        orgStudentDao.save(student);
        result.setSuccess(true);
        result.setData(student);
        return result;
    }

    /** Sets the password of the org's student with the mobile, when the find-password code is right. */
    @Override
    public CommonDataResult<OrgStudent> checkAndResetStudentPwd(Long orgId, String mobile, String smsCode,
            String password) {
        CommonDataResult<OrgStudent> result = new CommonDataResult<>(false);
        CommonDataResult<?> check = checkSMSCode(orgId, mobile, smsCode, ValidateCodeSend.BizTypeEnum.SmsFindPassword);
        if (!check.isSuccess()) {
            result.setMsg(check.getMsg());
            return result;
        }
        OrgStudent student = orgStudentDao.getStudentByMobileAndOrgId(orgId, mobile);
        if (student == null) {
            result.setMsg("手机号码不存在");
            return result;
        }
        student.setPwd(PasswordUtil.createHash(password));
        student.setUpdateTime(new Date());
        orgStudentDao.update(student, "pwd", "updateTime");
        result.setSuccess(true);
        result.setData(student);
        return result;
    }

    private String orgName(Long orgId) {
        OrgInfo info = orgInfoDao.getOrgInfo(orgId.intValue(), "shortName", "name");
        if (info == null) {
            return "";
        }
        return StringUtils.isNotBlank(info.getShortName()) ? info.getShortName() : StringUtils.defaultString(info.getName());
    }

    private static ValidateCodeSend vcs(String mobile, ValidateCodeSend.BizTypeEnum bizType) {
        ValidateCodeSend vcs = new ValidateCodeSend();
        vcs.setSendIdentity(mobile);
        vcs.setSendType(ValidateCodeSend.SendTypeEnum.SMS);
        vcs.setBizType(bizType);
        return vcs;
    }

    private static CommonDataResult<?> toResult(ValidateCodeSendResult sent) {
        CommonDataResult<Object> result = new CommonDataResult<>(sent.isSuccess());
        result.setCode(sent.getCode());
        result.setMsg(sent.getMsg());
        return result;
    }
}
