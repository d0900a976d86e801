package com.ixtavan.tianxiao.biz.message.service;

import com.ixtavan.tianxiao.biz.message.dto.request.GroupMsgSendRequestDto;
import com.ixtavan.tianxiao.biz.message.dto.response.GroupMsgSendResponseDto;
import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsg;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface OrgGroupMsgService {

    OrgGroupMsg sendGroupMsg(GroupMsgSendRequestDto groupMsgSendRequestDto, Long orgId, String url);
    
    void sendGroupMsg(Long msgId, Long orgId, String url);
    
    List<GroupMsgSendResponseDto> groupMsgList(Long orgId, PageDto pageDto, String url);

    GroupMsgSendResponseDto groupMsgDetail(Long orgId, Long msgId, Long reveiverId, Integer receiverType);
    
    String getWechatUrl(Long orgId);
}
