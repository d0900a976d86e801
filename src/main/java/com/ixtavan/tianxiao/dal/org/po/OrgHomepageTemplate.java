/*
 * Maps one row of yunying.org_homepage_template: a shared template that OrgHomepageConfig rows
 * point to through templateId.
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
 * A home-page template that orgs can use: name, default head image, deploy data, status.
 */
@Data
@Entity
@Table(name = "org_homepage_template", catalog = "yunying")
public class OrgHomepageTemplate {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "name")
    private String name;

    @Column(name = "head_img")
    private String headImg;

    /**
     * deploy is a plain string. Its content is read and written by other code, and this class
     * applies no format.
     */
    @Column(name = "deploy")
    private String deploy;

    /**
     * An Integer, so a null status is possible, and the class gives no meaning to its values.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
