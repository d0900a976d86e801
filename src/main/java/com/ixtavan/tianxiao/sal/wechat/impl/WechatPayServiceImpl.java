/*
 * Spring service bean for WechatPayService; it adds no methods of its own.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.sal.wechat.api.WechatPayService;

import org.springframework.stereotype.Service;

@Service
public class WechatPayServiceImpl implements WechatPayService {
}
