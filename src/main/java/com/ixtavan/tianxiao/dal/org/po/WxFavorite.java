/*
 * Maps a wx_favorite row of the yunying catalog, one item of an org's recommended list, with
 * Lombok @Data generating the accessors, equals, hashCode and toString.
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
 * A recommended item (teacher, course, category, news ... by FavoriteType) of an org's micro-school.
 */
@Data
@Entity
@Table(name = "wx_favorite", catalog = "yunying")
public class WxFavorite {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * type is an Integer kind code and bizId is the item's id within that kind, so bizId alone
     * does not identify the item.
     */
    @Column(name = "type")
    private Integer type;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "status")
    private Integer status;

    @Column(name = "sort")
    private Integer sort;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
