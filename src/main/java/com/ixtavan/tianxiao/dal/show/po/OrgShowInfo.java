/*
 * Maps one row of yunying.tx_org_show_info through the sqlbuilder annotations: each field names
 * its column, and the id is generated on insert. Lombok @Data supplies the accessors, equals,
 * hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.show.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An org's display settings of one show type (content is JSON).
 */
@Data
@Entity
@Table(name = "tx_org_show_info", catalog = "yunying")
public class OrgShowInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "show_type")
    private Integer showType;

    /**
     * Kept as raw text; nothing in this class parses or checks the JSON, so any string is written
     * as given.
     */
    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
