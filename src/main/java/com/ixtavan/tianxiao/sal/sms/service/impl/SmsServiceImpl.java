/*
 * Checks the mobile number and text, sends the text as a notify-type SMS through a static utility,
 * then saves a TtsSms record holding the outcome. Bad input returns false before anything is sent
 * or saved; exceptions from sending or saving are logged, not thrown.
 */
package com.ixtavan.tianxiao.sal.sms.service.impl;

import com.ixtavan.tianxiao.constants.sms.SmsMessageType;
import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.dal.org.dao.TtsSmsDao;
import com.ixtavan.tianxiao.dal.org.po.TtsSms;
import com.ixtavan.tianxiao.sal.sms.service.SmsService;
import com.ixtavan.tianxiao.util.SmsSendUtil;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SmsServiceImpl implements SmsService{
    private static final Logger log = LoggerFactory.getLogger(SmsServiceImpl.class);

    @Resource
    private TtsSmsDao ttsSmsDao;

    @Override
    public boolean saveAndSendSms(Long operatorId, Long smsKey, Integer userRole, Long userId, String mobile, String content) {
        if (!ParamValidateUtils.validateMobile(mobile) || StringUtils.isBlank(content)) {
            return false;
        }

        TtsSms sms =new TtsSms();

        sms.setContent(content);
        sms.setMessageType(SmsMessageType.TIANXIAO_NOTIFY.getCode());
        sms.setMobile(mobile);
        sms.setOperatorId(operatorId);
        // A null key is stored as 0.
        sms.setSendSmsKey(smsKey!=null?smsKey:0L);
        sms.setUserRole(userRole);

        // Stays false if the send call throws, so the caller then sees a failure.
        boolean sendResult = false;

        try {
            sendResult = SmsSendUtil.sendSms(mobile, content, SmsMessageType.TIANXIAO_NOTIFY.getCode(), null, null, true);
            sms.setSendResult(sendResult ? SmsSendResult.SUCCESS.getValue() : SmsSendResult.FAILED.getValue());
            ttsSmsDao.save(sms);
        }catch (Exception e) {
            log.warn("save sms record catch error:",e);
        }

        // Logged on every call that passed validation, including those where an exception was
        // caught.
        log.info("send sms to :{} is succ:{}", mobile, sendResult);
        return sendResult;
    }
}
