/*
 * Lombok @Data record of one keyword reply row of the org_wechat_reply_keyword table in the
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
 * An automatic reply sent when a message matches the keyword rules (json of keyword/isExactMatch).
 */
@Data
@Entity
@Table(name = "org_wechat_reply_keyword", catalog = "yunying")
public class OrgWechatReplyForKeyword {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    /**
     * Despite the singular name, this holds the json rules, which can carry several keywords; this
     * class does not parse it.
     */
    @Column(name = "keyword")
    private String keyword;

    @Column(name = "media_type")
    private Integer mediaType;

    /**
     * content is kept as a string whose form depends on mediaType.
     */
    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
