/*
 * Lombok @Data record of one row of the org_wechat_custom_activity table in the yunying catalog.
 * Each field is bound by @Column to the column named there, and the id is generated on insert. No
 * logic.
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
 * The WeChat side of an activity (activityId, activityType): its QR code, news message, and the org swap when another account hosts it.
 */
@Data
@Entity
@Table(name = "org_wechat_custom_activity", catalog = "yunying")
public class OrgWechatCustomActivity {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    @Column(name = "activity_id")
    private Integer activityId;

    @Column(name = "activity_type")
    private Integer activityType;

    @Column(name = "title")
    private String title;

    @Column(name = "description")
    private String description;

    @Column(name = "pic_url")
    private String picUrl;

    @Column(name = "qr_code_url")
    private String qrCodeUrl;

    /**
     * The column is key_word, but the Lombok accessors follow the property name as it stands:
     * getKeyWrod and setKeyWrod.
     */
    @Column(name = "key_word")
    private String keyWrod;

    @Column(name = "origin_org_id")
    private Integer originOrgId;

    /**
     * originOrgId and replaceOrgId are separate columns, so the swap keeps both orgs on the row.
     */
    @Column(name = "replace_org_id")
    private Integer replaceOrgId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
