/*
 * Serializable cache entry that tracks, for one phone number or email address, how many codes were
 * sent, when the last one went out and when the entry was created, along with a fixed daily limit
 * constant. Only getters and setters are shown; nothing here counts, resets or checks the limit.
 */
package com.ixtavan.tianxiao.sal.wx.model;

import java.io.Serializable;
import java.util.Date;

/**
 * @description: 关于短信/邮件发送验证码的次数限制的缓存类
 */
public class CodeSendTimesForCache implements Serializable {

    /**
     * Fixed so that cached serialized instances can still be read after the class is recompiled.
     */
    private static final long serialVersionUID = -5046145295044788310L;
    /**
     * The limit is 10; no code in this class compares sendTimes against it.
     */
    public static final int MAXSENDTIMESONEDAY = 10;
    private String identifyingCode;  //手机号/邮箱
    private Integer sendTimes;      //发送短信/邮件的次数
    private Date lastSendTime;      //上次发送的时间
    private Date createTime;        //创建时间

    public Integer getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(Integer sendTimes) {
        this.sendTimes = sendTimes;
    }

    /**
     * Static accessor for the serialization id.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getIdentifyingCode() {
        return identifyingCode;
    }

    public void setIdentifyingCode(String identifyingCode) {
        this.identifyingCode = identifyingCode;
    }

    public Date getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(Date lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
