/*
 * Maps one row of yunying.tx_activity_template onto a Lombok @Data bean, and each field binds to
 * the column named in its @Column annotation.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An activity page template; typeId is the template type (draw, vote, referral...), url its relative page path.
 */
@Data
@Entity
@Table(name = "tx_activity_template", catalog = "yunying")
public class Template {

    /**
     * The generated key column is id, but the property is named templateId, so builder conditions
     * on the key must name templateId.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer templateId;

    @Column(name = "type_id")
    private Integer typeId;

    @Column(name = "name")
    private String name;

    @Column(name = "thumb_nail")
    private String thumbNail;

    @Column(name = "url")
    private String url;

    /**
     * useCount and status are boxed Integers, so an unset value stays null rather than 0.
     */
    @Column(name = "use_count")
    private Integer useCount;

    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;
}
