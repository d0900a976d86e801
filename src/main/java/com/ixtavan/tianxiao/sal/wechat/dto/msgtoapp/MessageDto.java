package com.ixtavan.tianxiao.sal.wechat.dto.msgtoapp;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A message a fan sent to an org's account, as put on the consult message queue (MNS consult.msg.queue) for the
 * platform's consultants: msgT (dal.push.constant.MsgType), time (Unix seconds), the org, account and fan, and
 * its content (text; storageId, url, width, height of a picture; storageId, url, length of a voice).
 */
@Data
@NoArgsConstructor
public class MessageDto {
    private Integer msgT;
    private Long createTime;
    private Integer orgId;
    private String appId;
    private String openId;
    private String nickName;
    private String headImgUrl;
    private Map<String, Object> content = new LinkedHashMap<>();

    public MessageDto(int msgT, long createTime, int orgId, String appId, String openId, String nickName,
            String headImgUrl) {
        this.msgT = msgT;
        this.createTime = createTime;
        this.orgId = orgId;
        this.appId = appId;
        this.openId = openId;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
    }

    public void setTextContent(String text) {
        content.put("text", text);
    }

    public void setImageContent(Integer storageId, String url, int height, int width) {
        content.put("storageId", storageId);
        content.put("url", url);
        content.put("height", height);
        content.put("width", width);
    }

    public void setVoiceContent(Integer storageId, String url, Integer length) {
        content.put("storageId", storageId);
        content.put("url", url);
        content.put("length", length);
    }

    public String toJsonStr() {
        return JSON.toJSONString(this);
    }
}
