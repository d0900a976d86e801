package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.WechatAbstractMessage;

/**
 * The answers WeChat's automated release test of a third-party platform expects from its test account.
 */
public interface ReleaseTest {

    String handleTestMsg(WechatAbstractMessage message);
}
