/*
 * Declares three sending operations: consult messages between two users, staff messages within an
 * organization cascade, and notices.
 */
package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;

/**
 * 消息发送接口
 *
 */
public interface MessageSendExecutor {

    /**
     * Returns void, unlike the boolean sends in ConsultMessageService, so callers get no success
     * result.
     */
    public void sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message, Integer receiverId);

    public void sendStaffMsg(long orgId, Integer cascadeId, ConsultMessage message);

    public void sendNotice(Long orgId, Integer cascadeId, NoticeMsgContent content);

}
