package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;

import java.util.List;

public interface PushRedisService {

    /**
     * Returns a boxed Integer, unlike getOrgAccountType, which returns a primitive int.
     */
    public Integer getConsultUserCount(Long resourceId);

    public void addConsultUserCount(Long resourceId);

    public List<Integer> getCascadeIds(Long orgId);

    public int getOrgAccountType(Long orgId, Integer accountId);

    public void setOrgAccountType(Long id, Integer ownerId, int type);

    public void setAvatar(long userId, String userState);

    public String getAvatar(long userId);

    /**
     * An overload taking only an organization number, with no user state, unlike setAvatar(long,
     * String).
     */
    public void setAvatar(long organizationNumber);

    public void addMessage(ConsultMessage consultMessage);

    public List<ConsultMessage> getMessageList(Long sender, Long receiver);

}
