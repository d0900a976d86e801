/*
 * Reads and updates counters. The writes run raw SQL against TABLE with the shared KEY clause; the
 * reads go through the builder, where keyBuilder matches both keys. Each write binds its
 * parameters from a fresh map built by key, which also supplies :now for update_time.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxCommonCounterDao;
import com.ixtavan.tianxiao.dal.org.po.WxCommonCounter;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of counters keyed by (mainKey, secondKey). The add/sub methods change the value in one
 * statement and return how many rows changed (0: no such counter, or the limit reached).
 */
@Repository
public class WxCommonCounterDaoImpl extends JdbcTemplateDaoSupport<WxCommonCounter> implements WxCommonCounterDao {

    private static final String TABLE = "yunying.wx_common_counter";
    /**
     * KEY starts with a space and is appended right after the set clause. subOne and
     * addOneForMaxValue append their ' and ...' guards after it, so KEY must stay a where clause
     * that ends in a condition.
     */
    private static final String KEY = " where main_key = :mainKey and second_key = :secondKey";

    public WxCommonCounterDaoImpl() {
        super(WxCommonCounter.class);
    }

    @Override
    public int updateByKey(WxCommonCounter counter) {
        // counter must not be null. Its keys and value are passed on to the string form.
        return updateByKey(counter.getMainKey(), counter.getSecondKey(), counter.getValue());
    }

    @Override
    public int updateByKey(String mainKey, String secondKey, Long value) {
        Map<String, Object> params = key(mainKey, secondKey);
        // Sets value outright, with no guard on the current value.
        params.put("value", value);
        return getNamedJdbcTemplate().update("update " + TABLE + " set value = :value, update_time = :now" + KEY, params);
    }

    @Override
    public int addOne(String mainKey, String secondKey) {
        // Increments with no upper bound; 0 rows changed means there is no counter with those
        // keys.
        return getNamedJdbcTemplate().update("update " + TABLE + " set value = value + 1, update_time = :now" + KEY,
                key(mainKey, secondKey));
    }

    /**
     * Subtracts one while the value is above 0.
     */
    @Override
    public int subOne(String mainKey, String secondKey) {
        // The value > 0 guard in the same statement keeps the counter from going negative: a value
        // of 1 becomes 0 and the call returns 1, while a value of 0 makes it return 0.
        return getNamedJdbcTemplate().update("update " + TABLE + " set value = value - 1, update_time = :now" + KEY
                + " and value > 0", key(mainKey, secondKey));
    }

    /**
     * Adds one while the value is below maxValue.
     */
    @Override
    public int addOneForMaxValue(String mainKey, String secondKey, Long maxValue) {
        // E.g. with maxValue 10, a value of 9 becomes 10 and the call returns 1. A further call
        // sees 10, fails value < 10 and returns 0.
        Map<String, Object> params = key(mainKey, secondKey);
        params.put("maxValue", maxValue);
        return getNamedJdbcTemplate().update("update " + TABLE + " set value = value + 1, update_time = :now" + KEY
                + " and value < :maxValue", params);
    }

    /**
     * The counter's value, or null when there is no such counter.
     */
    @Override
    public Long getValueByKey(String mainKey, String secondKey) {
        WxCommonCounter counter = getByKey(mainKey, secondKey);
        return counter == null ? null : counter.getValue();
    }

    @Override
    public WxCommonCounter getByKey(String mainKey, String secondKey) {
        // The false flag reads without the row lock that selectOneForUpdate takes by passing true.
        return uniqueResult(keyBuilder(mainKey, secondKey), false);
    }

    @Override
    public List<WxCommonCounter> getListBySecondekeys(String mainKey, Collection<String> secondKeys) {
        // An empty key collection returns an empty list without a query. No order is set.
        if (CollectionUtils.isEmpty(secondKeys)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<WxCommonCounter> builder = createSqlBuilder();
        builder.eq("mainKey", mainKey);
        builder.in("secondKey", secondKeys);
        return queryList(builder);
    }

    /**
     * Value per second key.
     */
    @Override
    public Map<String, Long> getMapBySecondekeys(String mainKey, Collection<String> secondKeys) {
        // Maps each row's secondKey to its value; keys with no counter are absent.
        return CollectorUtil.collectMap(getListBySecondekeys(mainKey, secondKeys), WxCommonCounter::getSecondKey,
                WxCommonCounter::getValue);
    }

    /**
     * The counter, locked (select ... for update) until the transaction ends.
     */
    @Override
    public WxCommonCounter selectOneForUpdate(String mainKey, String secondKey) {
        return uniqueResult(keyBuilder(mainKey, secondKey), true);
    }

    @Override
    public List<WxCommonCounter> getListByMainKey(String mainKey) {
        SingleSqlBuilder<WxCommonCounter> builder = createSqlBuilder();
        // Returns all counters under mainKey in ascending id.
        builder.eq("mainKey", mainKey);
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * Shared by getByKey and selectOneForUpdate, so both match the same row on both keys.
     */
    private SingleSqlBuilder<WxCommonCounter> keyBuilder(String mainKey, String secondKey) {
        SingleSqlBuilder<WxCommonCounter> builder = createSqlBuilder();
        builder.eq("mainKey", mainKey);
        builder.eq("secondKey", secondKey);
        return builder;
    }

    /**
     * Returns a new mutable map on each call so callers can add value or maxValue. :now is the
     * application clock time written to update_time.
     */
    private static Map<String, Object> key(String mainKey, String secondKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("mainKey", mainKey);
        params.put("secondKey", secondKey);
        params.put("now", new Date());
        return params;
    }
}
