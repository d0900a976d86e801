/*
 * Reads org accounts through SingleSqlBuilder, looking them up by id, org number or mobile, and
 * converts between ids and numbers. Each method taking a collection returns an empty list or map
 * on null or empty input without querying. The single-row lookups by number and by mobile cap the
 * result at one row. The id/number map methods select only the id and number columns. They differ
 * in which side is the key and in whether keys and values are Long or Integer.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgAccountDaoImpl extends JdbcTemplateDaoSupport<OrgAccount> implements OrgAccountDao {

    public OrgAccountDaoImpl() {
        super(OrgAccount.class);
    }

    @Override
    public OrgAccount getAccountByNumber(Integer orgNumber, String... fields) {
        // A null number returns null before any query.
        if (orgNumber == null) {
            return null;
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder(fields);
        builder.eq("number", orgNumber);
        // No ordering is set here, so if several rows shared a number, which one is returned would
        // be up to the database.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgAccount> getAccountByNumbers(Collection<Integer> orgNumbers, String... fields) {
        if (CollectionUtils.isEmpty(orgNumbers)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder(fields);
        builder.in("number", orgNumbers);
        return queryList(builder);
    }

    @Override
    public OrgAccount getAccountById(int orgId, String... fields) {
        // orgId is a primitive int, so no null check is needed; no row cap is set on this lookup.
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder(fields);
        builder.eq("id", orgId);
        return uniqueResult(builder);
    }

    @Override
    public OrgAccount getAccountByMobile(String mobile) {
        // A blank mobile (null, empty or whitespace only) returns null without querying.
        if (StringUtils.isBlank(mobile)) {
            return null;
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder();
        builder.eq("mobile", mobile);
        // Ascending id with a cap of one row means the lowest-id account wins when several share a
        // mobile.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgAccount> getAccountByMobiles(List<String> mobiles) {
        if (CollectionUtils.isEmpty(mobiles)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder();
        builder.in("mobile", mobiles);
        return queryList(builder);
    }

    @Override
    public Map<Long, Long> getOrgIdsByOrgNumbers(List<Long> orgNumbers) {
        Map<Long, Long> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgNumbers)) {
            return result;
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder("id", "number");
        builder.in("number", orgNumbers);
        for (OrgAccount account : queryList(builder)) {
            // Numbers become Long keys and ids become Long values. If a number appeared twice, the
            // last row read would overwrite the earlier one.
            result.put(account.getNumber().longValue(), account.getId().longValue());
        }
        return result;
    }

    @Override
    public Map<Long, Integer> getorgNumbersByOrgIds(Collection<Long> orgIds) {
        Map<Long, Integer> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder("id", "number");
        builder.in("id", orgIds);
        for (OrgAccount account : queryList(builder)) {
            // This is the reverse of getOrgIdsByOrgNumbers: the id widened to Long is the key and
            // the Integer number is the value.
            result.put(account.getId().longValue(), account.getNumber());
        }
        return result;
    }

    @Override
    public Map<Integer, Long> batchSearchOrgIds(List<Integer> orgNumbers) {
        Map<Integer, Long> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgNumbers)) {
            return result;
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder("id", "number");
        builder.in("number", orgNumbers);
        for (OrgAccount account : queryList(builder)) {
            // This matches getOrgIdsByOrgNumbers except that the keys stay Integer numbers.
            result.put(account.getNumber(), account.getId().longValue());
        }
        return result;
    }

    @Override
    public List<OrgAccount> getOrgAccountByOrgIds(Collection<Integer> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder();
        builder.in("id", orgIds);
        return queryList(builder);
    }

    @Override
    public Map<Integer, OrgAccount> listAllOrgAccountByIds(Collection<Integer> ids) {
        // Reuses getOrgAccountByOrgIds for the query and its empty-input rule, then keys the rows
        // by account id through CollectorUtil.collectMap.
        return CollectorUtil.collectMap(getOrgAccountByOrgIds(ids), OrgAccount::getId);
    }

    @Override
    public List<Integer> getIdsByOrgIdsAndMobile(List<Integer> orgIds, String mobile) {
        // Only empty org ids short-circuit here; the mobile argument is not checked before it
        // reaches like.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgAccount> builder = createSqlBuilder("id");
        builder.in("id", orgIds);
        // mobile matches anywhere, like the other search filters of the campus list
        builder.like("mobile", mobile, MatchMode.ANYWHERE);
        // Only the id column is selected, and it is read straight into Integer values.
        return queryForList(builder, Integer.class);
    }
}
