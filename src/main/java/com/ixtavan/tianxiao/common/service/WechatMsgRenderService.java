package com.ixtavan.tianxiao.common.service;

import java.util.Map;

/**
 * Rendering and sending are separate steps; sendMsg takes a rendered message object and reports
 * success.
 */
public interface WechatMsgRenderService {
  /**
   * 消息渲染
   * 
   * @param type 消息类型
   * @param params 模板参数
   * @return 消息渲染后的对象
   */
  public Object render(Integer type, Map<String, Object> params);
  
  /**
   * 发送微信消息
   * 
   * @param orgId 机构id
   * @param message 渲染后的消息对象
   * @return 是否发送成功
   */
  public boolean sendMsg(Long orgId, Object message);
}
