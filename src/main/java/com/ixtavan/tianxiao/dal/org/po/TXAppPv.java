/*
 * Maps one row of yunying.tx_app_pv: a page-view count for one org, dated by createTime.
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
 * Page views of the app by org.
 */
@Data
@Entity
@Table(name = "tx_app_pv", catalog = "yunying")
public class TXAppPv {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * Only the per-row count is stored, and this class computes no totals across rows.
     */
    @Column(name = "count")
    private Integer count;

    @Column(name = "create_time")
    private Date createTime;
}
