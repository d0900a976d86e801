/*
 * Maps a wx_contact_info row of the yunying catalog to an object, with Lombok @Data generating the
 * accessors and value equality; the class itself does not limit an org to one row.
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
 * The contact page (rich text and cover) of an org's micro-school.
 */
@Data
@Entity
@Table(name = "wx_contact_info", catalog = "yunying")
public class WxContactInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * Rich text kept as one String; coverId below refers to the cover by its id.
     */
    @Column(name = "rich_content")
    private String richContent;

    @Column(name = "cover_id")
    private Long coverId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
