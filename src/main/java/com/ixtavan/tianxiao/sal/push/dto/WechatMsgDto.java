/*
 * Mutable bean for one WeChat message: message type, org id, message id, time, sender app id,
 * recipient openid and a ContentDto body, each reached through a plain getter and setter.
 */
package com.ixtavan.tianxiao.sal.push.dto;

public class WechatMsgDto {
    private int msgType;//收回
    /**
     * The long and int fields read 0 until set, while the two String fields and contentDto stay
     * null.
     */
    private long orgId;
    private long msgId;
    private long time;
    private String fromWechatAppid;
    private String toWechatOpenid;
    private ContentDto contentDto;


    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getFromWechatAppid() {
        return fromWechatAppid;
    }

    public void setFromWechatAppid(String fromWechatAppid) {
        this.fromWechatAppid = fromWechatAppid;
    }

    public ContentDto getContentDto() {
        return contentDto;
    }

    public void setContentDto(ContentDto contentDto) {
        this.contentDto = contentDto;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getToWechatOpenid() {
        return toWechatOpenid;
    }

    public void setToWechatOpenid(String toWechatOpenid) {
        this.toWechatOpenid = toWechatOpenid;
    }
}
