/*
 * Totals page-view counts per organization over a time window. A grouped SUM query is built from
 * the org list and the inclusive begin and end bounds on createTime. It is run through the
 * named-parameter template, and each result row is streamed into a map keyed by orgId.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXAppPvDao;
import com.ixtavan.tianxiao.dal.org.po.TXAppPv;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

@Repository
public class TXAppPvDaoImpl extends JdbcTemplateDaoSupport<TXAppPv> implements TXAppPvDao {

    @Override
    public Map<Integer, Integer> getByOrgIds(List<Integer> orgIds, Date begin, Date end) {
        SingleSqlBuilder<TXAppPv> builder = createSqlBuilder();
        // The alias "c" must match the column name read back in processRow.
        builder.sum("count","c");
        builder.in("orgId", orgIds);
        // Both bounds are inclusive, so rows stamped exactly at begin or end are counted.
        builder.ge("createTime", begin);
        builder.le("createTime", end);
        builder.group("orgId");

        // Final so the anonymous handler can fill it; organizations with no rows in the window get
        // no entry rather than zero.
        final Map<Integer, Integer> result = Maps.newHashMap();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // Example: org 7 with rows of count 3 and 4 in range yields the entry 7 -> 7; a
                // SQL NULL sum reads as 0 through getInt.
                result.put(rs.getInt("orgId"), rs.getInt("c"));
            }
        });
        return result;
    }
}
