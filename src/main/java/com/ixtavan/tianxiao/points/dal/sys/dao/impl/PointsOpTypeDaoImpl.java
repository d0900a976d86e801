/*
 * Queries points operation types through the shared SQL builder. The name lookup and the client
 * lookup both match rows for the given client or for clientId zero, and both keep only rows with
 * normal delete status. The id lookup fetches rows by id and re-keys the list into a map by id.
 */
package com.ixtavan.tianxiao.points.dal.sys.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.points.dal.sys.dao.PointsOpTypeDao;
import com.ixtavan.tianxiao.points.dal.sys.po.PointsOpType;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Repository;

@Repository
public class PointsOpTypeDaoImpl extends JdbcTemplateDaoSupport<PointsOpType> implements PointsOpTypeDao {


    @Override
    public List<PointsOpType> getOpTypeByName(String name, Collection<String> excludeNames, long clientId) {
        // A null or blank name fails with IllegalArgumentException before any query is built.
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "操作类型名称不能为空");
        SingleSqlBuilder<PointsOpType> builder = createSqlBuilder();
        // If clientId is itself zero, the set holds a single value, {0}.
        builder.in("clientId", Sets.newHashSet(clientId, NumberUtils.LONG_ZERO));
        builder.eq("name", name);
        // A null or empty excludeNames adds no exclusion filter.
        if (CollectionUtils.isNotEmpty(excludeNames)) {
            builder.notin("name", excludeNames);
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public List<PointsOpType> getOpTypeByClientId(long clientId) {
        SingleSqlBuilder<PointsOpType> builder = createSqlBuilder();
        builder.in("clientId", Sets.newHashSet(clientId, NumberUtils.LONG_ZERO));
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public Map<Long, PointsOpType> getPointsOpTypeMap(Collection<Long> ids,String... properties) {
        List<PointsOpType> result = getByIds(ids,properties);
        // When nothing matches, an empty map is returned rather than null.
        Map<Long, PointsOpType> cache = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(result)) {
            // If two rows share an id, Collectors.toMap throws IllegalStateException.
            cache = result.stream().collect(Collectors.toMap(p -> p.getId(), p -> p));
        }
        return cache;
    }
}
