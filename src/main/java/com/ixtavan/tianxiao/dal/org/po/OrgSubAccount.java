/*
 * Maps a row of yunying.org_sub_account, one campus entry with its account type, version, online
 * and WeChat types, title, cover URL, comment, status, delete flag and times. The class holds no
 * logic beyond the Lombok accessors, and the master/slave split rests on pid alone.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * A campus of an org: the master campus has pid 0, a slave campus the org id of its master.
 */
@Data
@Entity
@Table(name = "org_sub_account", catalog = "yunying")
public class OrgSubAccount {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * The org id is an Integer here, while several other classes in this package use Long org ids,
     * so convert when matching them.
     */
    @Column(name = "org_id")
    private Integer orgId;

    /**
     * pid is a boxed Integer, and pid == 0 unboxes it, so a null pid throws unless it is checked
     * first.
     */
    @Column(name = "pid")
    private Integer pid;

    @Column(name = "account_type")
    private Integer accountType;

    @Column(name = "account_version")
    private Integer accountVersion;

    @Column(name = "online_type")
    private Integer onlineType;

    @Column(name = "org_wechat_type")
    private Integer orgWechatType;

    @Column(name = "title")
    private String title;

    @Column(name = "cover_url")
    private String coverUrl;

    @Column(name = "comment")
    private String comment;

    @Column(name = "status")
    private Integer status;

    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "fire_time")
    private Date fireTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
