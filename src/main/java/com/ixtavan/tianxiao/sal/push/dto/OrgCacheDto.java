/*
 * Mutable pair that links an organisation id to a WeChat app id through plain getters and setters;
 * both fields start as null.
 */
package com.ixtavan.tianxiao.sal.push.dto;

public class OrgCacheDto {
    private Long orgId;
    private String wechatAppId;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }
}
