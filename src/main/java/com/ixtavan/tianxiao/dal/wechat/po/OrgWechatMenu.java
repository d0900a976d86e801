/*
 * Lombok @Data record of one menu button row of the org_wechat_menu table in the yunying catalog.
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
 * A menu button of an org (old layout): level 1 buttons have pid 0, level 2 buttons point to their parent.
 */
@Data
@Entity
@Table(name = "org_wechat_menu", catalog = "yunying")
public class OrgWechatMenu {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * Keyed by orgId, not by authorizerAppId as most tables of this package are.
     */
    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "pid")
    private Integer pid;

    /**
     * level and pid are stored separately; this class does not keep them consistent with each
     * other.
     */
    @Column(name = "level")
    private Integer level;

    @Column(name = "name")
    private String name;

    @Column(name = "url")
    private String url;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
