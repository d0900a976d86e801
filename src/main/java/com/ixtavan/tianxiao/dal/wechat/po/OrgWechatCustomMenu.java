/*
 * Lombok @Data record of one row of the org_wechat_custom_menu table in the yunying catalog, one
 * json menu per authorizerAppId row. No logic.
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
 * The custom menu of an official account, as json.
 */
@Data
@Entity
@Table(name = "org_wechat_custom_menu", catalog = "yunying")
public class OrgWechatCustomMenu {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    /**
     * The whole menu is kept as one json string; this class neither parses nor checks it.
     */
    @Column(name = "json")
    private String json;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
