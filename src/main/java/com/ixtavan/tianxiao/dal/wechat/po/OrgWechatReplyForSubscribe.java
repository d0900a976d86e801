/*
 * Lombok @Data record of one subscribe reply row of the org_wechat_reply_subscribe table in the
 * yunying catalog. Each field is bound by @Column to its column, and the id is generated on
 * insert. No logic.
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
 * The automatic reply sent when a fan subscribes.
 */
@Data
@Entity
@Table(name = "org_wechat_reply_subscribe", catalog = "yunying")
public class OrgWechatReplyForSubscribe {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    /**
     * mediaType decides how content is read; both are stored as they are, unchecked.
     */
    @Column(name = "media_type")
    private Integer mediaType;

    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
