package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Pairs an org whose WeChat account cannot host an activity with the org whose account is used instead.
 */
@Data
@Entity
@Table(name = "tx_activity_wechat_replace", catalog = "yunying")
public class ActivityWechatReplace {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "origin_org_id")
    private Integer originOrgId;

    @Column(name = "replace_org_id")
    private Integer replaceOrgId;

    @Column(name = "need_filter_subscribe")
    private Integer needFilterSubscribe;

    @Column(name = "create_time")
    private Date createTime;
}
