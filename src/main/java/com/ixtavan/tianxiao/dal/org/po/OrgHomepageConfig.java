/*
 * Maps one row of yunying.org_homepage_config: an org's choice of template, with its own title,
 * head image and status.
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
 * The homepage template an org has configured.
 */
@Data
@Entity
@Table(name = "org_homepage_config", catalog = "yunying")
public class OrgHomepageConfig {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * An Integer that matches OrgHomepageTemplate.id, which is also an Integer.
     */
    @Column(name = "template_id")
    private Integer templateId;

    @Column(name = "title")
    private String title;

    /**
     * headImg here is separate from the template's headImg; this class does not copy one into the
     * other.
     */
    @Column(name = "head_img")
    private String headImg;

    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
