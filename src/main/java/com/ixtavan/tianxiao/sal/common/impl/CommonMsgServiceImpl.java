package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.common.service.WechatMsgRenderService;
import com.ixtavan.tianxiao.constants.sms.SmsMessageType;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.msg.dao.TxSmsCountDao;
import com.ixtavan.tianxiao.dal.msg.dao.TxSmsDao;
import com.ixtavan.tianxiao.dal.msg.po.TxSms;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.MsgSendException;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.ixtavan.tianxiao.util.SmsSendUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends the org's messages to a person: a WeChat template message (through the WeChat part's
 * WechatMsgRenderService, when that part is in the program) or an SMS through the SMS gateway (url.properties
 * sms.send.url). Every SMS is recorded in tx_sms (status 1 sent, 0 failed).
 */
@Service
public class CommonMsgServiceImpl implements CommonMsgService {

    @Autowired
    private TxSmsDao txSmsDao;
    @Autowired
    private TxSmsCountDao txSmsCountDao;
    @Autowired
    private ObjectProvider<WechatMsgRenderService> wechatMsgRenderService;

    /**
     * wechatFirst: the WeChat template message when the receiver has an open id, the SMS when that is not sent;
     * otherwise the SMS first and WeChat when it is not sent. A sent SMS of a counted request (countSms) takes one
     * from the org's SMS quota.
     *
     * @throws MsgSendException when the request names neither a mobile nor a WeChat open id
     */
    @Override
    public boolean sendMsg(SendMsgRequest request) throws MsgSendException {
        if (StringUtils.isBlank(request.getMobile()) && StringUtils.isBlank(request.getWeixinOpenId())) {
            throw new MsgSendException(CommonErrorCode.PARAM_ERROR, "消息没有接收人");
        }
        if (request.isWechatFirst() && sendWechat(request)) {
            return true;
        }
        if (StringUtils.isNotBlank(request.getMobile()) && StringUtils.isNotBlank(request.getSmsContent())) {
            boolean sent = sendSms(request.getOrgId(), request.getMobile(), request.getSmsContent(),
                request.getSmsCodeType(), request.getSmsMsgType());
            if (sent) {
                if (request.isCountSms()) {
                    txSmsCountDao.decreaseSmsCount(request.getOrgId());
                }
                return true;
            }
        }
        return !request.isWechatFirst() && sendWechat(request);
    }

    private boolean sendWechat(SendMsgRequest request) {
        WechatMsgRenderService render = wechatMsgRenderService.getIfAvailable();
        if (render == null || StringUtils.isBlank(request.getWeixinOpenId()) || request.getWechatTemplateId() == null
            || request.getWechatParams() == null) {
            return false;
        }
        Map<String, Object> params = new HashMap<>(request.getWechatParams());
        params.put("touser", request.getWeixinOpenId());
        return render.sendMsg(request.getOrgId(), render.render(request.getWechatTemplateId(), params));
    }

    /** An SMS of the org: ext is its text (the callers build it from the type's template). */
    @Override
    public boolean sendTxSms(Long orgId, Long orgNumber, Integer orgRoleId, Long expireTime, Integer opPlatform,
        TxSmsCodeType type, Long userId, String mobilephone, String ext) {
        if (StringUtils.isBlank(mobilephone) || StringUtils.isBlank(ext)) {
            return false;
        }
        return sendSms(orgId, mobilephone, ext, type, SmsMessageType.TIANXIAO_NOTIFY);
    }

    private boolean sendSms(Long orgId, String mobile, String content, TxSmsCodeType type, SmsMessageType msgType) {
        boolean sent = SmsSendUtil.sendSms(mobile, content, msgType.getCode(), orgId,
            type == null ? null : type.getCode(), true);
        TxSms sms = new TxSms();
        sms.setOrgId(orgId);
        sms.setBusinessId(orgId == null ? null : orgId.intValue());
        sms.setBusinessType(type == null ? null : type.getCode());
        sms.setConfigDigesType(msgType == null ? null : msgType.getCode());
        sms.setMobile(mobile);
        sms.setContent(content);
        sms.setStatus(sent ? 1 : 0);
        sms.setCreateTime(new Date());
        txSmsDao.save(sms);
        return sent;
    }
}
