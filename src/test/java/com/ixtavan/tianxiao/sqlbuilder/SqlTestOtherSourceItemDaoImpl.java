/*
 * DAO for SqlTestOtherSourceItem that passes the entity class to the superclass; used only to show
 * the missing DataSource failure.
 */
package com.ixtavan.tianxiao.sqlbuilder;

import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class SqlTestOtherSourceItemDaoImpl extends JdbcTemplateDaoSupport<SqlTestOtherSourceItem> {

    public SqlTestOtherSourceItemDaoImpl() {
        super(SqlTestOtherSourceItem.class);
    }
}
