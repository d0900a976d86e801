package com.ixtavan.tianxiao.sal.wechat.api;

/**
 * 公众号二维码服务
 */
public interface SubscribeQRCodeService {

    /**
     * 获取订阅二维码的url
     *
     * @param orgId 机构id
     * @return 二维码url
     */
    String getQRCodeUrl(Integer orgId);


}
