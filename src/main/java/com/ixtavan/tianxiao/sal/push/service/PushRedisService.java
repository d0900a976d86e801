/*
 * Stores and reads per-organization push data: consult user counts, cascade ids, account types per
 * cascade, consult user avatars and consult message lists.
 */
package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;

import java.util.List;

public interface PushRedisService {

    public Integer getConsultUserCount(Long orgId);

    public void addConsultUserCount(Long orgId);

    public List<Integer> getCascadeIds(Long orgId);

    /**
     * Returns a primitive int, so an implementation must give some number rather than null when no
     * type is stored.
     */
    public int getOrgAccountType(Long orgId, Integer cascadeId);

    public void setOrgAccountType(Long orgId, Integer cascadeId, int type);

    public void setAvatar(long consultUserId, String url);

    public String getAvatar(long consultUserId);

    /**
     * An overload taking only a consult user id, with no url, unlike setAvatar(long,
     * String).
     */
    public void setAvatar(long consultUserId);

    public void addMessage(ConsultMessage consultMessage);

    /**
     * Takes cascadeId as Long, unlike the Integer cascade ids used elsewhere in this interface.
     */
    public List<ConsultMessage> getMessageList(Long orgId, Long cascadeId);

}
