package com.ixtavan.tianxiao.sqlbuilder;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Test PO of yunying.sqlbuilder_test_item (the table is created by the test).
 */
@Data
@Entity
@Table(name = "sqlbuilder_test_item", catalog = "yunying")
public class SqlTestItem {
    @Id
    @GeneratedValue
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column
    private String name;
    @Column
    private Integer status;
    @Column
    private Double amount;
    @Column(name = "del_flag")
    private Integer isDel;
    @Column
    private Date createTime;
    /** no annotation: not persisted (the table has no such column) */
    private String note;
    /** filled from the count alias "num" of grouped queries */
    @Column
    private Integer num;
}
