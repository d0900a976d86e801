package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.Fans;

/**
 * The followers (fans) of the orgs' WeChat accounts.
 */
public interface FansService {

    /** The fan of the org's account, or null when the openId does not follow that account. */
    Fans getFans(int orgId, String openId);

    Fans getFans(String openId);
}
