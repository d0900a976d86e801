/*
 * Reads receivers of group messages. The msgId column is matched against the groupId or groupIds
 * arguments. Single lookups and lists filter by org and message. The three count methods each
 * narrow a fresh builder and pass it to countBy, which adds the optional received filter, counts
 * ids as num and groups by msgId or orgId. Each count method returns an empty map without a query
 * when its id collection is null or empty. Keys with no matching rows are absent rather than 0.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgGroupMsgReceiverDao;
import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsgReceiver;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgGroupMsgReceiverDaoImpl extends JdbcTemplateDaoSupport<OrgGroupMsgReceiver>
        implements OrgGroupMsgReceiverDao {

    public OrgGroupMsgReceiverDaoImpl() {
        super(OrgGroupMsgReceiver.class);
    }

    @Override
    public OrgGroupMsgReceiver queryReceiver(Long orgId, Long groupId, Long receiverId, String... fields) {
        SingleSqlBuilder<OrgGroupMsgReceiver> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.eq("msgId", groupId);
        builder.eq("receiverId", receiverId);
        // The limit of one keeps duplicate receiver rows for the same message from reaching
        // uniqueResult as more than one row.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgGroupMsgReceiver> queryReceivers(Long orgId, Long groupId, String... fields) {
        SingleSqlBuilder<OrgGroupMsgReceiver> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.eq("msgId", groupId);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public Map<Long, Integer> queryRecievedCountMap(Long orgId, Boolean received, Collection<Long> groupIds) {
        Map<Long, Integer> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(groupIds)) {
            return result;
        }
        SingleSqlBuilder<OrgGroupMsgReceiver> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("msgId", groupIds);
        // The result is keyed by msgId. For example, a message with five receiver rows, two of
        // them with received true, gives msgId -> 2 when received is true and msgId -> 5 when
        // received is null.
        return countBy(builder, received, "msgId", result);
    }

    @Override
    public Map<Long, Integer> getMsgReceiverTotal(Boolean received, Date startTime, Date endTime, List<Long> orgIds) {
        Map<Long, Integer> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        SingleSqlBuilder<OrgGroupMsgReceiver> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        // createTime must fall in [startTime, endTime), and a null bound leaves that side open.
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.lt("createTime", endTime);
        }
        return countBy(builder, received, "orgId", result);
    }

    @Override
    public Map<Long, Integer> getMsgReceiverTotalByMsgId(Boolean received, List<Long> groupIds) {
        Map<Long, Integer> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(groupIds)) {
            return result;
        }
        SingleSqlBuilder<OrgGroupMsgReceiver> builder = createSqlBuilder();
        builder.in("msgId", groupIds);
        return countBy(builder, received, "msgId", result);
    }

    /** Receivers per value of groupProperty; received null counts all receivers. */
    private Map<Long, Integer> countBy(SingleSqlBuilder<OrgGroupMsgReceiver> builder, Boolean received,
            String groupProperty, Map<Long, Integer> result) {
        if (received != null) {
            builder.eq("received", received);
        }
        // countBy adds to the caller's builder, so all other filters must already be set before
        // the call, and the builder is spent afterwards.
        builder.count("id", "num");
        builder.group(groupProperty);
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            // The grouped column is read back under groupProperty, the same name passed to group,
            // so this works for both orgId and msgId.
            result.put(rs.getLong(groupProperty), rs.getInt("num"));
        });
        return result;
    }
}
