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
     * The boolean result reports whether sending succeeded; the overload at the end also takes an
     * origin type.
     */
    public boolean sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message);

    public boolean sendStaffMsg(long operator, Integer operatorRole, ConsultMessage message);

    public void receiveWechatMsg(ConsultMessage message);

    @Deprecated
    public List<PushDto> getNewMessageList(long userId, Long organizationNumber);

    public boolean addMessage(ConsultMessage consultMessage);

    /**
     * userType and organizationNumber are boxed, unlike userId, which is primitive and never null.
     */
    public List<MsgResponse> pullMessageList(long userId, Integer userType, String messageType, Long organizationNumber);

    /**
     * endId and limitNum page through one sender–receiver dialog; desc sets the sort direction.
     */
    public List<ConsultMessage> listDialogMessage(Long endId, Integer limitNum, UserIdentify sender,
            UserIdentify receiver, Long consultId, Integer operatorType, boolean desc);

    public boolean sendNotice(Long userId, Integer userType, NoticeMsgContent contentMap);

    /**
     * Note the argument order: the maximum consult id comes before the minimum.
     */
    public int syncData(PageDto pageDto, int maxConsultId, int minConsultId);

    public UserResponse getUserInfo(long userId, long organizationNumber, int messageInfo);

    boolean sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message, Integer originType);

}
