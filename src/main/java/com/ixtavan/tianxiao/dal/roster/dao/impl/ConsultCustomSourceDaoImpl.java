/*
 * Reads an org's custom clue sources through the shared SQL builder, and every query filters on
 * orgId. list orders by sort, then by id. map is built from list and keeps that order. getMaxSort
 * gives the largest sort in use, so callers can place a new source after the others.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.roster.dao.ConsultCustomSourceDao;
import com.ixtavan.tianxiao.dal.roster.po.ConsultCustomSource;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * An org's own clue sources, in display order (sort, then id).
 */
@Repository
public class ConsultCustomSourceDaoImpl extends JdbcTemplateDaoSupport<ConsultCustomSource>
        implements ConsultCustomSourceDao {

    public ConsultCustomSourceDaoImpl() {
        super(ConsultCustomSource.class);
    }

    /** The org's source with the label, or null. */
    @Override
    public ConsultCustomSource getBy(Long orgId, String label) {
        SingleSqlBuilder<ConsultCustomSource> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("label", label);
        builder.asc("id");
        // Several rows may share a label; ascending id with a cap of one picks the oldest, so
        // uniqueResult sees at most one row.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The org's sources by id, in display order. */
    @Override
    public Map<Long, ConsultCustomSource> map(Long orgId) {
        // LinkedHashMap keeps the sort-then-id order that list returns; a HashMap would not.
        Map<Long, ConsultCustomSource> map = new LinkedHashMap<>();
        // A null pause status returns both paused and enabled sources.
        for (ConsultCustomSource source : list(orgId, null)) {
            map.put(source.getId(), source);
        }
        return map;
    }

    /** The org's sources, of the pause status when given. */
    @Override
    public List<ConsultCustomSource> list(Long orgId, Integer isPaused) {
        SingleSqlBuilder<ConsultCustomSource> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (isPaused != null) {
            builder.eq("isPaused", isPaused);
        }
        // id breaks ties between equal sort values, so the order is stable across calls.
        builder.asc("sort", "id");
        return queryList(builder);
    }

    @Override
    public int getMaxSort(Long orgId) {
        SingleSqlBuilder<ConsultCustomSource> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.max("sort", "maxSort");
        Integer max = queryForObject(builder, Integer.class);
        // An org with no sources gives a null max, which is reported as 0; sorts 1 and 3 give 3.
        return max == null ? 0 : max;
    }
}
