package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.push.po.UserIdentify;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.sal.push.dto.PushDto;
import com.ixtavan.tianxiao.sal.push.dto.newpush.MsgResponse;
import com.ixtavan.tianxiao.sal.push.dto.newpush.UserResponse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

/**
 * 短链消息接口
 *
 */
public interface ConsultMessageService {

    /**
     * The boolean result reports whether sending succeeded; the overload at the end also takes a
     * given receiver id.
     */
    public boolean sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message);

    public boolean sendStaffMsg(long orgId, Integer cascadeId, ConsultMessage message);

    public void receiveWechatMsg(ConsultMessage message);

    @Deprecated
    public List<PushDto> getNewMessageList(long userId, Long msgId);

    public boolean addMessage(ConsultMessage consultMessage);

    /**
     * cascadeId and msgId are boxed, unlike orgId, which is primitive and never null.
     */
    public List<MsgResponse> pullMessageList(long orgId, Integer cascadeId, String deviceId, Long msgId);

    /**
     * lastMsgId and limit page through the dialog of user1 and user2; gtLastMsgId sets the direction.
     */
    public List<ConsultMessage> listDialogMessage(Long orgId, Integer cascadeId, UserIdentify user1,
            UserIdentify user2, Long lastMsgId, Integer limit, boolean gtLastMsgId);

    public boolean sendNotice(Long orgId, Integer cascadeId, NoticeMsgContent content);

    /**
     * Note the argument order: the maximum consult id comes before the minimum.
     */
    public int syncData(PageDto pageDto, int maxConsultId, int minConsultId);

    public UserResponse getUserInfo(long orgId, long userId, int userRole);

    boolean sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message, Integer givenReceiverId);

}
