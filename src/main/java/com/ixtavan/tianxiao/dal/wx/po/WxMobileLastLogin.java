/*
 * Lombok @Data record of one row of the wx_mobile_last_login table in the yunying catalog. Each
 * field is bound by @Column to its column, and the id is generated on insert. No logic.
 */
package com.ixtavan.tianxiao.dal.wx.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * The org and staff account a mobile last logged in with (WeChat PC login).
 */
@Data
@Entity
@Table(name = "wx_mobile_last_login", catalog = "yunying")
public class WxMobileLastLogin {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * The mobile is kept as a string, so its form is not normalised here.
     */
    @Column(name = "mobile")
    private String mobile;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * cascadeId picks the staff account within the org given by orgId.
     */
    @Column(name = "cascade_id")
    private Integer cascadeId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
