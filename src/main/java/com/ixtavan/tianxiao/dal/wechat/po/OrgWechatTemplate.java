package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A template message template added to an official account: the library (original) id and the account's own id.
 */
@Data
@Entity
@Table(name = "org_wechat_template", catalog = "yunying")
public class OrgWechatTemplate {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    @Column(name = "original_template_id")
    private String originalTemplateId;

    @Column(name = "authorizer_template_id")
    private String authorizerTemplateId;

    @Column(name = "create_time")
    private Date createTime;
}
