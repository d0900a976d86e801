/*
 * Lombok @Data record of one row of the org_wechat_media_news table in the yunying catalog. Each
 * field is bound by @Column to its column, and the id is generated on insert. No logic.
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
 * A media (news) item of an official account, keyed by its WeChat media id.
 */
@Data
@Entity
@Table(name = "org_wechat_media_news", catalog = "yunying")
public class OrgWechatMediaNews {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    @Column(name = "media_id")
    private String mediaId;

    @Column(name = "type")
    private Integer type;

    /**
     * content is kept as a plain string; its form is read by the code that knows the type.
     */
    @Column(name = "content")
    private String content;

    /**
     * Kept apart from updateTime, which is the row's own change time.
     */
    @Column(name = "wechat_update_time")
    private Date wechatUpdateTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
