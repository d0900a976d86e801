/*
 * Lombok @Data record of one row of the org_wechat_subscribe_qrcode table in the yunying catalog.
 * Each field is bound by @Column to its column, and the id is generated on insert. No logic.
 */
package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * The subscribe QR code image of an official account, plain and with the org's header.
 */
@Data
@Entity
@Table(name = "org_wechat_subscribe_qrcode", catalog = "yunying")
public class SubscribeQRCode {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * The row carries both orgId and authorizerAppId, tying an org to the account whose code it
     * stores.
     */
    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    /**
     * Both images are kept as strings, in the same form.
     */
    @Column(name = "qr_code")
    private String qrCode;

    @Column(name = "head_qr_code")
    private String headQrCode;

    @Column(name = "create_time")
    private Date createTime;
}
