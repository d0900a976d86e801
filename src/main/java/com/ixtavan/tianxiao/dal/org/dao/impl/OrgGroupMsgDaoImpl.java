/*
 * Reads group messages by org: one paged list for a single org, and for a batch of orgs either a
 * message count or the messages themselves, each keyed by org id. Both batch methods use
 * addTimeRange, so they apply the same createTime window. Both return an empty map without
 * querying when the org list is null or empty. An org with no matching messages gets no key,
 * rather than a zero or an empty list.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgGroupMsgDao;
import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsg;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgGroupMsgDaoImpl extends JdbcTemplateDaoSupport<OrgGroupMsg> implements OrgGroupMsgDao {

    public OrgGroupMsgDaoImpl() {
        super(OrgGroupMsg.class);
    }

    @Override
    public List<OrgGroupMsg> getByOrgId(Long orgId, PageDto pageDto, String... fields) {
        // fields picks the selected columns. Sorting by createTime and then id, both descending,
        // puts the newest first and breaks ties between equal timestamps, so the page order stays
        // stable between calls.
        SingleSqlBuilder<OrgGroupMsg> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.desc("createTime", "id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public Map<Long, Integer> getOrgGroupMsgTotal(Date startTime, Date endTime, List<Long> orgIds) {
        Map<Long, Integer> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        SingleSqlBuilder<OrgGroupMsg> builder = createSqlBuilder();
        builder.select("orgId");
        builder.count("id", "num");
        builder.in("orgId", orgIds);
        addTimeRange(builder, startTime, endTime);
        builder.group("orgId");
        // Each grouped row adds one entry, and the count is read back by its alias num, so an org
        // with three messages in the window gives orgId -> 3.
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                rs -> {
                    result.put(rs.getLong("orgId"), rs.getInt("num"));
                });
        return result;
    }

    @Override
    public Map<Long, List<OrgGroupMsg>> getOrgGroupMsgMap(Date startTime, Date endTime, List<Long> orgIds) {
        Map<Long, List<OrgGroupMsg>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        SingleSqlBuilder<OrgGroupMsg> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        addTimeRange(builder, startTime, endTime);
        // Ascending id keeps each org's list in id order, because computeIfAbsent appends rows in
        // the order they arrive.
        builder.asc("id");
        for (OrgGroupMsg msg : queryList(builder)) {
            result.computeIfAbsent(msg.getOrgId(), k -> Lists.newArrayList()).add(msg);
        }
        return result;
    }

    /** createTime within [startTime, endTime); a null bound is open. */
    private static void addTimeRange(SingleSqlBuilder<OrgGroupMsg> builder, Date startTime, Date endTime) {
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.lt("createTime", endTime);
        }
    }
}
