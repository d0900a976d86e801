/*
 * Counts SMS send records, either as one filtered total built with the builder or per org through
 * a grouped SQL query.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.TtsSmsDao;
import com.ixtavan.tianxiao.dal.org.po.TtsSms;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the SMS send records; the sending org is the operator id.
 */
@Repository
public class TtsSmsDaoImpl extends JdbcTemplateDaoSupport<TtsSms> implements TtsSmsDao {

    public TtsSmsDaoImpl() {
        super(TtsSms.class);
    }

    /**
     * Number of SMS the org sent with the message type and send result in [startTime, endTime]
     * ("yyyy-MM-dd HH:mm:ss"); a null argument leaves that filter out.
     */
    @Override
    public Integer getTtsSmsTotal(Integer orgId, Integer type, Integer status, String startTime, String endTime) {
        SingleSqlBuilder<TtsSms> builder = createSqlBuilder();
        // The builder selects count(id) aliased as total instead of entity columns, and
        // queryForObject reads that single value. The time bounds are passed as strings, and both
        // ge and le include the bound itself.
        builder.count("id", "total");
        if (orgId != null) {
            builder.eq("operatorId", orgId);
        }
        if (type != null) {
            builder.eq("messageType", type);
        }
        if (status != null) {
            builder.eq("sendResult", status);
        }
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        return queryForObject(builder, Integer.class);
    }

    /**
     * Number of SMS each org sent in [startTime, endTime].
     */
    @Override
    public Map<Long, Integer> getOrgTtsSmsCount(Date startTime, Date endTime, List<Long> orgIds) {
        // An empty orgIds returns an empty map without a query.
        final Map<Long, Integer> result = new HashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // group by yields one row per org that has records, so an org with none is left out of the
        // map rather than mapped to 0. between includes both endpoints. In SQL a null startTime or
        // endTime makes the comparison unknown, so nothing matches.
        getNamedJdbcTemplate().query("select operator_id, count(id) as total from tts.tts_sms where operator_id in (:orgIds)"
                + " and create_time between :startTime and :endTime group by operator_id", params, new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // Each grouped row adds one entry: operator_id mapped to its count.
                        result.put(rs.getLong("operator_id"), rs.getInt("total"));
                    }
                });
        return result;
    }
}
