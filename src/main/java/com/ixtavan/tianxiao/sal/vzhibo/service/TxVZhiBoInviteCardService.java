/*
 * Declares invite card operations for a user, keyed by openId and org: creating, reading,
 * regenerating and fetching the picture URL, plus a per-org eligibility check.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.sal.vzhibo.vo.InviteCardInfoDto;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoInviteCardVO;

public interface TxVZhiBoInviteCardService {

    /**
     * 创建邀请卡
     */
    public TxVZhiBoInviteCardVO createNewInviteCard(String openId , Integer orgId);

    /**
     * 获取邀请卡信息
     */
    public InviteCardInfoDto getInviteCardInfoDto(String openId, Integer oid);

    /**
     * 判断用户是否可以生成邀请卡
     */
    public boolean canGenerateInviteCard(Integer orgId);

    /**
     * Takes a boxed Boolean, so a null can be passed here.
     */
    void updateInviteCardUrl(String openId, Integer orgId, String url, Boolean bool);

    void reGenerateInviteCard(String openId, Integer orgId);

    String getInviteCardPicUrl(String openId, Integer orgId);

    /**
     * Takes orgId before openId, the reverse of the other methods, so argument order must be
     * watched.
     */
    void sendWechatPic(Integer orgId,String openId, String picUrl);
}
