/*
 * Entity on the same table as SqlTestItem whose @Entity names a DataSource bean the context lacks,
 * so its DAO fails once it reaches for that source.
 */
package com.ixtavan.tianxiao.sqlbuilder;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * Test PO whose @Entity names a DataSource bean that does not exist.
 */
@Data
@Entity(dataSourceBeanName = "sqlbuilderTestMissingDataSource")
@Table(name = "sqlbuilder_test_item", catalog = "yunying")
public class SqlTestOtherSourceItem {
    @Id
    @GeneratedValue
    private Long id;
    @Column
    private String name;
}
