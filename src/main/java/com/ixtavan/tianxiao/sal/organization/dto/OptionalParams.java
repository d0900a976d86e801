/*
 * Holds optional settings as plain mutable properties: an image server address, two site host
 * addresses and a schedule template id, each read and written through its own getter and setter.
 */
package com.ixtavan.tianxiao.sal.organization.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

public class OptionalParams extends BaseDto {

    private static final long serialVersionUID = -990065925282652783L;
    private String imgServer;// 图片服务器地址
    private String monkeySiteHost;// monkey站点地址
    private String gsxSiteHost;// 管理后台站点地址
    /**
     * Kept as Integer so that null can mean no template was chosen; both constructors leave it
     * null until setTemplateId is called.
     */
    private Integer templateId;// 课程表模板

    public OptionalParams() {

    }

    /**
     * super() runs the BaseDto no-argument constructor before the three addresses are assigned.
     */
    public OptionalParams(String imgServer, String monkeySiteHost, String gsxSiteHost) {
        super();
        this.imgServer = imgServer;
        this.monkeySiteHost = monkeySiteHost;
        this.gsxSiteHost = gsxSiteHost;
    }

    public String getImgServer() {
        return imgServer;
    }

    public void setImgServer(String imgServer) {
        this.imgServer = imgServer;
    }

    public String getMonkeySiteHost() {
        return monkeySiteHost;
    }

    public void setMonkeySiteHost(String monkeySiteHost) {
        this.monkeySiteHost = monkeySiteHost;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public String getGsxSiteHost() {
        return gsxSiteHost;
    }

    public void setGsxSiteHost(String gsxSiteHost) {
        this.gsxSiteHost = gsxSiteHost;
    }
}
