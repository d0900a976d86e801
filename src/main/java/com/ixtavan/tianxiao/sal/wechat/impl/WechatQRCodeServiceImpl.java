package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.sal.wechat.api.SubscribeQRCodeService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatQRCodeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The account's follow QR code image with the org's name: the one SubscribeQRCodeService makes and keeps.
 */
@Service
public class WechatQRCodeServiceImpl implements WechatQRCodeService {

    @Autowired
    private SubscribeQRCodeService subscribeQRCodeService;

    @Override
    public String getQRCodeHeadImgUrl(Integer orgId) {
        return subscribeQRCodeService.getQRCodeUrl(orgId);
    }
}
