/*
 * Reads statistics from yunying.tx_sms. One method counts all sent SMS matching optional filters
 * through the sqlbuilder, and the other groups counts by org with named-parameter SQL over a list
 * of org ids.
 */
package com.ixtavan.tianxiao.dal.msg.dao.impl;

import com.ixtavan.tianxiao.dal.msg.dao.TxSmsDao;
import com.ixtavan.tianxiao.dal.msg.po.TxSms;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class TxSmsDaoImpl extends JdbcTemplateDaoSupport<TxSms> implements TxSmsDao {

    public TxSmsDaoImpl() {
        super(TxSms.class);
    }

    /**
     * Number of SMS of the business (each null filter is not applied) sent in [startTime, endTime]
     * ("yyyy-MM-dd HH:mm:ss" texts, a blank one is not applied).
     */
    @Override
    public Integer getTxSmsTotal(Integer businessId, Integer configDigesType, Integer businessType, String startTime,
            String endTime) {
        SingleSqlBuilder<TxSms> builder = createSqlBuilder();
        if (businessId != null) {
            builder.eq("businessId", businessId);
        }
        if (configDigesType != null) {
            builder.eq("configDigesType", configDigesType);
        }
        if (businessType != null) {
            builder.eq("businessType", businessType);
        }
        if (StringUtils.isNotBlank(startTime)) {
            // The bounds are compared as texts against createTime, so their format decides whether
            // the range matches.
            builder.ge("createTime", startTime);
        }
        if (StringUtils.isNotBlank(endTime)) {
            builder.le("createTime", endTime);
        }
        // count("id") turns the builder into a COUNT query, and queryForObject reads its single
        // value.
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        // A null result becomes 0, so callers always get a number.
        return count == null ? 0 : count;
    }

    /**
     * Number of SMS per org sent in [startTime, endTime]; orgs without any are absent.
     */
    @Override
    public Map<Long, Integer> getOrgTxSmsCount(Date startTime, Date endTime, List<Long> orgIds) {
        Map<Long, Integer> map = new HashMap<>();
        // Returns an empty map without querying, because the IN list needs at least one id.
        if (orgIds == null || orgIds.isEmpty()) {
            return map;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", orgIds);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        // BETWEEN includes both ends. Unlike getTxSmsTotal, null times are not skipped here, and a
        // null bound matches no row.
        getNamedJdbcTemplate().query("SELECT org_id, count(id) cnt FROM yunying.tx_sms WHERE org_id IN (:orgIds)"
                + " AND create_time BETWEEN :startTime AND :endTime GROUP BY org_id", param,
                rs -> {
                    // Runs once per group. Each org id appears once, so no entry is overwritten.
                    map.put(rs.getLong("org_id"), rs.getInt("cnt"));
                });
        return map;
    }
}
