/*
 * Maps a wx_banner row of the yunying catalog to an object. Lombok @Data adds getters, setters,
 * equals, hashCode and toString, and the sqlbuilder annotations tie each field to its column.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A banner of an org's WeChat micro-school home page.
 */
@Data
@Entity
@Table(name = "wx_banner", catalog = "yunying")
public class WxBanner {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "title")
    private String title;

    /**
     * Refers to stored content by its id rather than by a URL; linkUrl below is a separate text
     * field.
     */
    @Column(name = "storage_id")
    private Long storageId;

    @Column(name = "link_url")
    private String linkUrl;

    @Column(name = "status")
    private Integer status;

    @Column(name = "sort")
    private Integer sort;

    /**
     * A deletion flag kept on the row itself, next to the separate status flag.
     */
    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
