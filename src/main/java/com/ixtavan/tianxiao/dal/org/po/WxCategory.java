/*
 * Maps a wx_category row of the yunying catalog, one named and ordered category of an org, with
 * Lombok @Data providing getters, setters and value equality.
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
 * A category (of news, courses ...) of an org's micro-school.
 */
@Data
@Entity
@Table(name = "wx_category", catalog = "yunying")
public class WxCategory {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "name")
    private String name;

    /**
     * An Integer ordering value; the class neither assigns nor checks it, so ties and gaps are not
     * ruled out.
     */
    @Column(name = "sort")
    private Integer sort;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
