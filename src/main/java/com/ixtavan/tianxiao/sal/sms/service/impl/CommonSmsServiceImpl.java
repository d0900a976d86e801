/*
 * Validates the mobile number and content, builds a notification record, sends the text through
 * SmsSendUtil, then saves the record with its outcome through TtsSmsDao, and returns whether the
 * send succeeded. Invalid input returns false before anything is sent or saved. Exceptions from
 * sending or saving are logged and swallowed, so callers only see the boolean.
 */
package com.ixtavan.tianxiao.sal.sms.service.impl;

import com.ixtavan.tianxiao.constants.sms.SmsMessageType;
import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.dal.org.dao.TtsSmsDao;
import com.ixtavan.tianxiao.dal.org.po.TtsSms;
import com.ixtavan.tianxiao.sal.sms.service.CommonSmsService;
import com.ixtavan.tianxiao.util.SmsSendUtil;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CommonSmsServiceImpl implements CommonSmsService {

    private static final Logger log = LoggerFactory.getLogger(CommonSmsServiceImpl.class);

    @Resource
    private TtsSmsDao ttsSmsDao;

    @Override
    public boolean saveAndSendSms(Long operatorId, Long senderKey, Integer userRole, Long userId, String mobile, String content) {

        if (!ParamValidateUtils.validateMobile(mobile) || StringUtils.isBlank(content)) {
            return false;
        }

        TtsSms sms = new TtsSms();
        sms.setContent(content);
        sms.setMessageType(SmsMessageType.TIANXIAO_NOTIFY.getCode());
        sms.setMobile(mobile);
        sms.setOperatorId(operatorId);
        // A null senderKey is stored as 0.
        sms.setSendSmsKey(senderKey == null ? 0 : senderKey);
        sms.setUserRole(userRole);
        boolean sendResult = false;
        try {
            // If this call throws, sendResult stays false, and the record is given no result and
            // is not saved.
            sendResult = SmsSendUtil.sendSms(mobile, content, SmsMessageType.TIANXIAO_NOTIFY.getCode(), null, null, true);
            sms.setSendResult(sendResult ? SmsSendResult.SUCCESS.getValue() : SmsSendResult.FAILED.getValue());
            // Saving runs after the send, so if the save fails the method can still return true
            // for a message that went out.
            ttsSmsDao.save(sms);
        } catch (Exception e) {
            log.warn("save sms record catch error:", e);
        }
        log.info("send sms to :{} is succ:{}", mobile, sendResult);
        return sendResult;
    }
}
