/*
 * Exposes the protected query, delete and update helpers of JdbcTemplateDaoSupport for SqlTestItem
 * so the tests can call them directly. Each method passes its arguments to one helper and returns
 * that helper's result. No constructor passes the entity class here, unlike the other test DAO.
 */
package com.ixtavan.tianxiao.sqlbuilder;

import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Test DAO (entity type taken from the generic superclass); opens the protected helpers to the test.
 */
@Repository
public class SqlTestItemDaoImpl extends JdbcTemplateDaoSupport<SqlTestItem> {

    /**
     * The props are the properties or columns to select; the tests read back every mapped property
     * after calling it with none.
     */
    public SingleSqlBuilder<SqlTestItem> builder(String... props) {
        return createSqlBuilder(props);
    }

    public List<SqlTestItem> list(SingleSqlBuilder<SqlTestItem> builder) {
        return queryList(builder);
    }

    public <E> List<E> list(SingleSqlBuilder<SqlTestItem> builder, Class<E> type) {
        return queryList(builder, type);
    }

    public SqlTestItem unique(SingleSqlBuilder<SqlTestItem> builder) {
        return uniqueResult(builder);
    }

    public <E> E object(SingleSqlBuilder<SqlTestItem> builder, Class<E> type) {
        return queryForObject(builder, type);
    }

    public <E> List<E> objects(SingleSqlBuilder<SqlTestItem> builder, Class<E> type) {
        return queryForList(builder, type);
    }

    public List<Map<String, Object>> maps(SingleSqlBuilder<SqlTestItem> builder) {
        return query2ListMap(builder);
    }

    public int remove(SingleSqlBuilder<SqlTestItem> builder) {
        return delete(builder);
    }

    /**
     * where holds property-to-value filters and setProps names the properties of po to write; it
     * returns the number of changed rows.
     */
    public int updateWhere(Map<String, Object> where, SqlTestItem po, String... setProps) {
        return update(where, po, setProps);
    }
}
