/*
 * Sends a notification SMS and stores a record of the attempt. Input is checked first. A TtsSms
 * record is built, the message is sent through SmsSendUtil, and the record is then saved with the
 * outcome. Any exception is logged rather than thrown, and the send outcome is returned.
 */
package com.ixtavan.tianxiao.sal.msg.service.impl;

import com.ixtavan.tianxiao.constants.sms.SmsMessageType;
import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.dal.org.dao.TtsSmsDao;
import com.ixtavan.tianxiao.dal.org.po.TtsSms;
import com.ixtavan.tianxiao.sal.msg.service.CommonSmsService;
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
    public boolean saveAndSendSms(Long operatorId, Long smsKey, Integer userRole, Long userId, String mobile, String content) {
        // An invalid mobile or blank content returns false before anything is sent or stored.
        if(!ParamValidateUtils.validateMobile(mobile) || StringUtils.isBlank(content)) {
            return false;
        }

        TtsSms sms = new TtsSms();
        sms.setContent(content);
        sms.setMessageType(SmsMessageType.TIANXIAO_NOTIFY.getCode());
        sms.setMobile(mobile);
        sms.setOperatorId(operatorId);
        // A null key is stored as 0.
        sms.setSendSmsKey(smsKey == null ? 0 : smsKey);
        sms.setUserRole(userRole);

        // 默认发送失败
        boolean sendResult = false;
        try {
            // If this throws, sendResult stays false and no record is saved.
            sendResult = SmsSendUtil.sendSms(mobile, content, SmsMessageType.TIANXIAO_NOTIFY.getCode(),
                    null, null, true);
            sms.setSendResult(sendResult ? SmsSendResult.SUCCESS.getValue() : SmsSendResult.FAILED.getValue());
            // A save failure is only logged, so true can still be returned with no stored record.
            ttsSmsDao.save(sms);
        } catch (Exception e) {
            log.warn("save sms record catch error:", e);
        }
        log.info("send sms to :{} is succ:{}", mobile, sendResult);
        return sendResult;
    }
}
