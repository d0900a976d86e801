/*
 * Lombok @Data record of one row of the org_wechat_openid_record table in the yunying catalog.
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
 * Links a fan's open id under an official account to an org's consulter, student or teacher (WechatOpenIdEntityType).
 */
@Data
@Entity
@Table(name = "org_wechat_openid_record", catalog = "yunying")
public class OrgWechatOpenIdRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "open_id")
    private String openId;

    /**
     * entityId only has meaning together with entityType: the same number can belong to a
     * consulter, a student or a teacher.
     */
    @Column(name = "entity_id")
    private Long entityId;

    /**
     * Stored as a plain Integer; this class does not check it against WechatOpenIdEntityType.
     */
    @Column(name = "entity_type")
    private Integer entityType;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
