package com.ixtavan.tianxiao.biz.consult.msg.service.impl;

import com.ixtavan.tianxiao.biz.consult.msg.service.AbstractConsultService;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.wechat.constant.WechatMediaType;
import com.ixtavan.tianxiao.sal.wechat.dto.msgtoapp.MessageDto;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.util.Date;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles a fan's message to an org's WeChat account (074 MessageReceiveServiceImpl puts it on the queue). It
 * finds or makes the fan's consult user by open id and hands the text, picture or voice to the org.
 */
@Service("wechatConsultService")
public class WechatConsultServiceImpl extends AbstractConsultService<MessageDto> {

    private static final Logger log = LoggerFactory.getLogger(WechatConsultServiceImpl.class);

    @Autowired
    private OrgInfoDao orgInfoDao;

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private TxConsultUserDao consultUserDao;

    @Autowired
    private ConsultUserService consultUserService;

    /**
     * The fan's consult user of the org, found by open id or made with the fan's nickname. The message carries no
     * student id, so regConsulter links the org's student of that open id, if any.
     */
    private MsgUser builderSender(Long orgId, MessageDto info) {
        Long consulterId = consultUserService.regConsulter(orgId, info.getOpenId(), info.getNickName(), null);
        return ConsulterDto.convertToDto(consultUserDao.getById(consulterId));
    }

    /** The org of the message as the receiver; null for an org the program doesn't know. */
    private MsgUser buildOrgMsgUser(Integer orgId) {
        OrgInfo org = orgInfoDao.getOrgInfo(orgId, new String[] { "orgId", "name", "shortName" });
        OrgAccount account = orgAccountDao.getAccountById(orgId, new String[] { "number" });
        if (org == null || account == null) {
            log.warn("can not get org info or account by orgId:{}", orgId);
            return null;
        }
        return buildReceiver(org, account.getNumber().longValue());
    }

    /**
     * A text keeps its text as content; a picture or voice keeps its storage id as content beside its url (and
     * size or length), as MsgContentFactory reads them. Null for another message type.
     */
    @Override
    protected ConsultMessage buildPushMessageContent(MessageDto info, Long userId) {
        Map<String, Object> content = info.getContent();
        ConsultMessage msg = new ConsultMessage();
        MsgType type = MsgType.getByValue(info.getMsgT());
        String tip;
        if (type == MsgType.TEXT) {
            msg.setContent(MapUtils.getString(content, "text"));
            tip = msg.getContent();
        } else if (type == MsgType.PICTURE) {
            msg.setContent(MapUtils.getString(content, "storageId"));
            msg.setUrl(MapUtils.getString(content, "url"));
            msg.setHeight(MapUtils.getInteger(content, "height"));
            msg.setWidth(MapUtils.getInteger(content, "width"));
            tip = WechatMediaType.IMAGE.getNote();
        } else if (type == MsgType.VOICE) {
            msg.setContent(MapUtils.getString(content, "storageId"));
            msg.setUrl(MapUtils.getString(content, "url"));
            msg.setLength(MapUtils.getInteger(content, "length"));
            tip = WechatMediaType.VOICE.getNote();
        } else {
            return null;
        }
        msg.setMsgType(type.getValue());
        msg.setConsultType(MessageSource.WECHAT.getValue());
        // The message time is in Unix seconds.
        msg.setCreateTime(info.getCreateTime() == null ? new Date() : new Date(info.getCreateTime() * 1000));
        msg.setTip(PushTipFactory.getWeichatMsgTip(tip, info.getNickName()));
        msg.setPushTitle(PushTipFactory.WEICHAT_MSG_TITEL);
        return msg;
    }

    @Override
    public MessageSource getConsultType() {
        return MessageSource.WECHAT;
    }

    @Override
    public boolean consume(MessageDto info) {
        if (info == null) {
            throw new IllegalArgumentException(" wechat message is illegal");
        }
        if (info.getOrgId() == null || StringUtils.isBlank(info.getOpenId())) {
            log.warn("No org or open id.message={}", info);
            return true;
        }
        MsgUser receiver = buildOrgMsgUser(info.getOrgId());
        if (receiver == null) {
            return false;
        }
        MsgUser sender = builderSender(receiver.getUserId(), info);
        ConsultMessage msgContent = buildPushMessageContent(info, sender.getUserId());
        if (msgContent == null) {
            log.warn("unknown wechat msg type:{},skip msg:{}", info.getMsgT(), info);
            return true;
        }
        boolean result = consultMessageService.sendConsultMessage(sender, receiver, msgContent);
        log.info("push wechat msg:{},sender:{},receiver:{},result:{}", msgContent, sender, receiver, result);
        return result;
    }

    @Override
    public MessageDto transfer(String messageBody) {
        if (StringUtils.isBlank(messageBody)) {
            return null;
        }
        try {
            return JacksonUtil.str2Obj(messageBody, MessageDto.class);
        } catch (Exception e) {
            log.error("pasrse message body:{} catch error:{},skip this message", messageBody, e);
            return null;
        }
    }
}
