/*
 * Holds a WeChat account nickname, head image and one more string; Lombok getters let
 * JSONObject.fromObject serialize them into a JSON string.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.qrcode;

import lombok.Data;

import net.sf.json.JSONObject;

import org.apache.commons.lang.builder.ToStringBuilder;

@Data
public class HeadQRCodeInfoDto {
  private String wechatAppNick;
  private String wechatAppHeadImg;
  private String _400Str;
  
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
  
  public String toJsonStr() {
    return JSONObject.fromObject(this).toString();
  }
}
