/*
 * Sums the flow column of daily video traffic records, either as one total or as a map keyed by a
 * chosen property. Each public method first calls filter to add the optional org, source and
 * source-type equalities. It then adds its own day condition, an exact date or a date prefix.
 * Finally it either asks for the single sum or hands the builder to groupSum.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxFlowRecordDao;
import com.ixtavan.tianxiao.dal.org.po.WxFlowRecord;
import com.ixtavan.tianxiao.sqlbuilder.EntityMapping;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of daily video traffic. The sums add up flow of the records of the org, source and source
 * type (null ones leave that filter out) on a day ("yyyy-MM-dd") or on the days starting with a prefix
 * (e.g. "yyyy-MM").
 */
@Repository
public class WxFlowRecordDaoImpl extends JdbcTemplateDaoSupport<WxFlowRecord> implements WxFlowRecordDao {

    public WxFlowRecordDaoImpl() {
        super(WxFlowRecord.class);
    }

    @Override
    public Long sumByOrgSourceAndDate(Long orgId, Long sourceId, Integer sourceType, String date) {
        // Null arguments add no condition, so orgId null sums over every org.
        SingleSqlBuilder<WxFlowRecord> builder = filter(orgId, sourceId, sourceType);
        builder.sum("flow", "total");
        builder.eq("date", date);
        // SQL SUM over no matching rows yields NULL, not zero.
        return queryForObject(builder, Long.class);
    }

    @Override
    public Long sumByOrgSourceAndDatePrefix(Long orgId, Long sourceId, Integer sourceType, String datePrefix) {
        SingleSqlBuilder<WxFlowRecord> builder = filter(orgId, sourceId, sourceType);
        builder.sum("flow", "total");
        // MatchMode.START makes the date begin with datePrefix, so a prefix of the form yyyy-MM
        // covers every day of that month.
        builder.like("date", datePrefix, MatchMode.START);
        return queryForObject(builder, Long.class);
    }

    /**
     * Flow per value of groupField (a property such as "sourceId" or "orgId") on the day.
     */
    @Override
    public Map<Long, Long> groupsumByOrgSourceAndDate(Long orgId, Long sourceId, Integer sourceType, String date,
            String groupField) {
        SingleSqlBuilder<WxFlowRecord> builder = filter(orgId, sourceId, sourceType);
        builder.eq("date", date);
        return groupSum(builder, groupField);
    }

    /**
     * Flow per value of groupField on the days starting with datePrefix.
     */
    @Override
    public Map<Long, Long> groupsumByOrgSourceAndDatePrefix(Long orgId, Long sourceId, Integer sourceType,
            String datePrefix, String groupField) {
        SingleSqlBuilder<WxFlowRecord> builder = filter(orgId, sourceId, sourceType);
        builder.like("date", datePrefix, MatchMode.START);
        return groupSum(builder, groupField);
    }

    /**
     * Shared by all four queries, and each argument is optional. For example, orgId 5, sourceId
     * null and sourceType 2 add only orgId = 5 and sourceType = 2.
     */
    private SingleSqlBuilder<WxFlowRecord> filter(Long orgId, Long sourceId, Integer sourceType) {
        SingleSqlBuilder<WxFlowRecord> builder = createSqlBuilder();
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (sourceId != null) {
            builder.eq("sourceId", sourceId);
        }
        if (sourceType != null) {
            builder.eq("sourceType", sourceType);
        }
        return builder;
    }

    private Map<Long, Long> groupSum(SingleSqlBuilder<WxFlowRecord> builder, String groupField) {
        // Turns the caller's groupField through the entity mapping. The same name is then
        // selected, grouped on and read back from each row, so all three uses must agree.
        final String property = EntityMapping.of(WxFlowRecord.class).property(groupField);
        builder.select(property);
        builder.sum("flow", "total");
        builder.group(property);
        final Map<Long, Long> result = new HashMap<>();
        // Runs the built SQL with its named condition values; each result row holds one group
        // value and its total.
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // JDBC getLong reads SQL NULL as 0, so a group whose value is null lands under key
                // 0; the HashMap keeps no row order.
                result.put(rs.getLong(property), rs.getLong("total"));
            }
        });
        return result;
    }
}
