/*
 * Reads and updates signup purchase records (OrgSignupInfo rows in yunying.org_signup_info) for
 * counts, sums, filtered and paged lists, batch lookups by purchase id, incremental scans and
 * income reports. Most methods build a query with the SingleSqlBuilder from the base support,
 * adding one condition per supplied filter, and run it through queryList or queryForObject. The
 * rest send hand-written SQL with named parameters through getNamedJdbcTemplate. Methods whose
 * names end in WithCourseInfo first load purchases, then fetch their OrgSignupCourse lines through
 * the injected course DAO and attach them grouped by signup purchase id. The income methods share
 * incomeWhere, courseWhere and limit, which append SQL text and put the matching values into the
 * caller's parameter map, so that same map must be handed to the query.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constants.PayStatus;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.PurchaseDetailDto;
import com.ixtavan.tianxiao.dal.wx.constant.WxOrderStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.exception.NonUniqueResultException;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for OrgSignupInfo. The JdbcTemplateDaoSupport base supplies the builder
 * factory, the query helpers, save and update, and the named JDBC template used throughout.
 */
@Repository
public class OrgSignupInfoDaoImpl extends JdbcTemplateDaoSupport<OrgSignupInfo> implements OrgSignupInfoDao {

    private static final Logger log = LoggerFactory.getLogger(OrgSignupInfoDaoImpl.class);
    /**
     * Injected course DAO, used only by the WithCourseInfo methods to load course lines by signup
     * purchase id.
     */
    @Resource
    private OrgSignupCourseDao orgSignupCourseDao;

    public OrgSignupInfoDaoImpl() {
        // Binds the base support to OrgSignupInfo, so builders created here target that entity and
        // rows are mapped to it.
        super(OrgSignupInfo.class);
    }

    /**
     * Counts a user's non-deleted purchases in one org. A null status counts all of them. FINISH
     * adds purchaseStatus = SUCESS, CANCEL adds status = DELETED, and NOT_PAY adds purchaseStatus
     * = PROCESSING with status not DELETED. Any other code adds no further condition, so it counts
     * the same as null.
     */
    @Override
    public int countByOrgIdUserIdStatus(@NonNull Long orgId, @NonNull Long userId, Integer status) {
        // Rejects a null org or user with a NullPointerException naming the argument, before any
        // query is built.
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (userId == null) {
            throw new NullPointerException("userId");
        }
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.count("id");
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            // The cases are exclusive. A cancelled order is recognised by the status column, not
            // by purchaseStatus, so NOT_PAY must also exclude status DELETED to keep cancelled
            // unpaid orders out of its count.
            if (status == WxOrderStatus.FINISH.getCode())
                builder.eq("purchaseStatus", PayStatus.SUCESS.getCode());
            else if (status == WxOrderStatus.CANCEL.getCode())
                builder.eq("status", DeleteStatus.DELETED.getValue());
            else if (status == WxOrderStatus.NOT_PAY.getCode()) {
                builder.eq("purchaseStatus", PayStatus.PROCESSING.getCode());
                // Under SQL comparison rules, ne also drops rows whose status is NULL.
                builder.ne("status", DeleteStatus.DELETED.getValue());
            }
        }

        return queryForObject(builder, Integer.class);
    }

    /**
     * Counts an org's purchases not flagged deleted, with no time or status limit.
     */
    @Override
    public int countByOrgId(Long orgId) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.count("id");
        builder.eq("orgId", orgId);
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        return queryForObject(builder, Integer.class);
    }

    /**
     * Counts an org's non-deleted purchases created in one calendar month, found by going back
     * monthDiff months from today. Both sides are formatted as year-month, so monthDiff 0 matches
     * the current month and monthDiff 1 the previous one, whatever the day.
     */
    @Override
    public int countByOrgId(Long orgId, int monthDiff) {
        StringBuilder sb = new StringBuilder("select count(1) from yunying.org_signup_info");
        sb.append(" where org_id = :orgId and is_del =:isDel");
        // Comparing formatted strings matches any day of the target month. When today is a month's
        // last day, MySQL's DATE_SUB clamps to the last valid day of the earlier month, which
        // still lies in that month.
        sb.append(" and  date_format(create_time,'%Y-%m')=date_format(DATE_SUB(curdate(), INTERVAL :monthDiff MONTH),'%Y-%m')");
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("isDel", DataStatus.NORMAL.getValue());
        params.put("monthDiff", monthDiff);
        return getNamedJdbcTemplate().queryForObject(sb.toString(), params, Integer.class);
    }

    /**
     * Counts an org's purchases whose createTime lies within the optional bounds, both inclusive;
     * a null bound leaves that side open. isDel is not filtered here.
     */
    @Override
    public int countByTime(@NonNull Long orgId, Date startTime, Date endTime) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.count("id");
        builder.eq("orgId", orgId);
        if (startTime != null)
            builder.ge("createTime", startTime);
        if (endTime != null)
            builder.le("createTime", endTime);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Counts an org's live purchases (isDel normal and status 0) whose purchaseStatus and
     * splitResult are each in the given sets. When cascadeId is given, it also limits them to that
     * cascade.
     */
    @Override
    public int countByPurchaseStatus(@NonNull Long orgId, @NonNull Collection<Integer> purchaseStatus, @NonNull Collection<Integer> splitResults, Integer cascadeId) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (purchaseStatus == null) {
            throw new NullPointerException("purchaseStatus");
        }
        if (splitResults == null) {
            throw new NullPointerException("splitResults");
        }
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.count("id");
        builder.eq("orgId", orgId);
        builder.in("purchaseStatus", purchaseStatus);
        builder.in("splitResult", splitResults);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.eq("status",0);
        log.info("countByPurchaseStatus==sql={}params={}", builder.toSql(), builder.collectConditionValue());
        if (cascadeId != null)
            builder.eq("cascadeId", cascadeId);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Sums totalPrices over the same rows countByPurchaseStatus counts. With notCash set, it also
     * leaves out purchases paid by PayType.CASH.
     */
    @Override
    public Long sumByPurchaseStatus(@NonNull Long orgId, @NonNull Collection<Integer> purchaseStatus, @NonNull Collection<Integer> splitResults, Integer cascadeId, boolean notCash) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (purchaseStatus == null) {
            throw new NullPointerException("purchaseStatus");
        }
        if (splitResults == null) {
            throw new NullPointerException("splitResults");
        }
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.sum("totalPrices");
        builder.eq("orgId", orgId);
        builder.in("purchaseStatus", purchaseStatus);
        builder.in("splitResult", splitResults);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.eq("status",0);
        if (cascadeId != null)
            builder.eq("cascadeId", cascadeId);
        if (notCash) {
            // The ne comparison also drops rows whose payType is NULL, since NULL never compares
            // unequal in SQL.
            builder.ne("payType", PayType.CASH.getCode());
        }
        Long sum = queryForObject(builder, Long.class);
        log.debug("sumByPurchaseStatus=sql={},params={},{}", builder.toSql(), builder.collectConditionValue(), sum);
        // SQL SUM over no rows gives NULL, which is returned as 0, so this method never returns
        // null.
        return sum == null ? 0 : sum;
    }

    /**
     * Returns the signupPurchaseId of each purchase in the org whose student name or mobile
     * contains key anywhere, optionally limited by inclusive createTime bounds. An empty or
     * whitespace-only key returns an empty list without querying.
     */
    @Override
    public List<Long> searchPurchaseIdByStudentInfo(@NonNull Long orgId, @NonNull String key, Date startTime, Date endTime) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }

        if (key == null) {
            throw new NullPointerException("key");
        }

        if (StringUtils.isBlank(key)) {
            return Collections.emptyList();
        }

        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.select("signupPurchaseId");
        builder.eq("orgId", orgId);
        builder.or(Expressions.like("studentName", key, MatchMode.ANYWHERE), Expressions.like("mobile", key, MatchMode.ANYWHERE));
        if (startTime != null)
            builder.ge("createTime", startTime);
        if (endTime != null)
            builder.le("createTime", endTime);
        return queryForList(builder, Long.class);
    }

    /**
     * Pages through an org's non-deleted purchases, newest createTime first. A non-blank key
     * matches as a substring of student name, mobile, signupPurchaseId or tradeNo. purchaseIds
     * only widen that OR group, so they are ignored when key is blank. Empty or null status, split
     * and pay-type collections add no condition.
     */
    @Override
    public List<OrgSignupInfo> getOrgSignupInfo(Long orgId, Collection<Long> purchaseIds,
            Collection<Integer> purchaseStatus, Collection<Integer> splitResults, Collection<Integer> payTypes,
            String key, Date startTime, Date endTime, PageDto page) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (StringUtils.isNotBlank(key)) {
            Expression exp = Expressions.or(Expressions.like("studentName", key, MatchMode.ANYWHERE),
                    Expressions.like("mobile", key, MatchMode.ANYWHERE));
            exp = Expressions.or(exp, Expressions.like("signupPurchaseId", key, MatchMode.ANYWHERE));
            exp = Expressions.or(exp, Expressions.like("tradeNo", key, MatchMode.ANYWHERE));
            // Placing the ids inside the OR keeps a row that matches by id even when none of its
            // text fields contains key.
            if (CollectionUtils.isNotEmpty(purchaseIds)) {
                exp = Expressions.or(exp, Expressions.in("signupPurchaseId", purchaseIds));
            }
            builder.add(exp);
        }
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        if (CollectionUtils.isNotEmpty(purchaseStatus)) {
            builder.in("purchaseStatus", purchaseStatus);
        }
        if (CollectionUtils.isNotEmpty(splitResults)) {
            builder.in("splitResult", splitResults);
        }
        if (CollectionUtils.isNotEmpty(payTypes)) {
            builder.in("payType", payTypes);
        }
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        builder.desc("createTime");
        builder.setPage(page);
        return queryList(builder);
    }

    /**
     * Variant for order lists with a chosen column set. The time window applies to payTime instead
     * of createTime, and the method adds cascadeId, source type, cancel status, order type and
     * paging filters. Every condition outside the key group is ANDed with the rest.
     */
    @Override
    public List<OrgSignupInfo> getOrgSignupInfo(List<Integer> method, List<Integer> source, Long orgId, Collection<Long> purchaseIds, Collection<Integer> purchaseStatus, Collection<Integer> splitResults, Collection<Integer> payTypes, String key, Date startTime, Date endTime
            , Integer cascadeId, Integer cancelStatus, Integer transferClassOrder, Collection<Integer> orderTypes, PageDto page, String... queryPropes) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.select(queryPropes);
        builder.eq("orgId", orgId);
        if (StringUtils.isNotBlank(key)) {
            Expression exp = Expressions.or(Expressions.like("studentName", key, MatchMode.ANYWHERE), Expressions.like("mobile", key, MatchMode.ANYWHERE));
            exp = Expressions.or(exp, Expressions.like("signupPurchaseId", key, MatchMode.ANYWHERE));
            exp = Expressions.or(exp, Expressions.like("tradeNo", key, MatchMode.ANYWHERE));
            if (CollectionUtils.isNotEmpty(purchaseIds)) {
                exp = Expressions.or(exp, Expressions.in("signupPurchaseId", purchaseIds));
            }
            builder.add(exp);
        }
        if (startTime != null)
            builder.ge("payTime", startTime);
        if (endTime != null)
            builder.le("payTime", endTime);
        if (cascadeId != null) {
            builder.eq("cascadeId", cascadeId);
        }
        // A non-empty method list takes precedence. Otherwise payTypes is passed to the builder
        // unchanged, without the emptiness check used for the other collections.
        if (method != null && method.size() != 0) {
            builder.in("payType", method);
        } else {

            builder.in("payType", payTypes);
        }
        if (source != null && source.size() != 0) {
            builder.in("sourceType", source);
        }
        if (cancelStatus != null) {
            builder.eq("status", cancelStatus);
        }
        if (CollectionUtils.isNotEmpty(splitResults)) {
            builder.in("splitResult", splitResults);
        }

        if (CollectionUtils.isNotEmpty(purchaseStatus)) {
            builder.in("purchaseStatus", purchaseStatus);
        }
        // TransferClassOrder.ALL, or null, means no single order-type filter; any other code
        // restricts orderType to it. A non-empty orderTypes adds an IN on the same column, so both
        // conditions must hold when both are given.
        if (transferClassOrder != null && !transferClassOrder.equals(TransferClassOrder.ALL.getCode())) {
            builder.eq("orderType", transferClassOrder);
        }
        if (!CollectionUtils.isEmpty(orderTypes)) {
            builder.in("orderType", orderTypes);
        }
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        builder.desc("createTime");

        builder.setPage(page);
        log.info("getOrgSignupInfo sql={},params={}", builder.toSql(), builder.collectConditionValue());
        return queryList(builder);
    }

    /**
     * Loads purchases whose payPurchaseId is in the collection, selecting only queryProps. An
     * empty collection returns an empty list without querying, and a null one throws.
     */
    @Override
    public List<OrgSignupInfo> searchByPayPurchaseIds(@NonNull final Collection<Long> purchaseIds, final String... queryProps) {
        if (purchaseIds == null)
            throw new NullPointerException("purchaseIds");
        if (purchaseIds.isEmpty())
            return Collections.emptyList();

        // The ListBatchQueryTemplate calls doQuery with the id sets it passes, and what batchQuery
        // returns is the method's result.
        final BatchQueryTemplate<Long, List<OrgSignupInfo>> queryTemplate = new ListBatchQueryTemplate<Long, OrgSignupInfo>();
        return queryTemplate.batchQuery(purchaseIds, new BatchQueryCallback<Long, List<OrgSignupInfo>>() {

            @Override
            public List<OrgSignupInfo> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
                builder.select(queryProps);
                builder.in("payPurchaseId", querySet);
                return queryList(builder);
            }
        });
    }

    /**
     * Same batching as searchByPayPurchaseIds, but matching on signupPurchaseId.
     */
    @Override
    public List<OrgSignupInfo> searchByPurchaseIds(@NonNull final Collection<Long> purchaseIds, final String... queryProps) {
        if (purchaseIds == null)
            throw new NullPointerException("purchaseIds");
        if (purchaseIds.isEmpty())
            return Collections.emptyList();

        final BatchQueryTemplate<Long, List<OrgSignupInfo>> queryTemplate = new ListBatchQueryTemplate<Long, OrgSignupInfo>();
        return queryTemplate.batchQuery(purchaseIds, new BatchQueryCallback<Long, List<OrgSignupInfo>>() {

            @Override
            public List<OrgSignupInfo> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
                builder.select(queryProps);
                builder.in("signupPurchaseId", querySet);
                return queryList(builder);
            }
        });
    }

    /**
     * Looks up the purchase with this signupPurchaseId, taking the newest by createTime first.
     * isLock is handed to toSql, so the caller chooses the SQL text for a locking read. The query
     * runs directly on the named template with BeanPropertyRowMapper instead of the base helpers.
     */
    @Override
    public OrgSignupInfo searchByPurchaseId(@NonNull Long purchaseId, boolean isLock, String... queryProps) {
        if (purchaseId == null)
            throw new NullPointerException("purchaseId");

        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.select(queryProps);
        builder.desc("createTime");
        builder.eq("signupPurchaseId", purchaseId);
        builder.setMaxSize(1);
        List<OrgSignupInfo> results = getNamedJdbcTemplate().query(builder.toSql(isLock), builder.collectConditionValue(), new BeanPropertyRowMapper<OrgSignupInfo>(OrgSignupInfo.class));
        // Returns null when no row comes back and the row when exactly one does. With more rows it
        // throws NonUniqueResultException carrying the SQL.
        if (CollectionUtils.isEmpty(results))
            return null;

        if (results.size() == 1)
            return results.get(0);

        throw new NonUniqueResultException(builder.toSql());
    }

    /**
     * Same lookup as searchByPurchaseId with isLock, but keyed on payPurchaseId.
     */
    @Override
    public OrgSignupInfo searchByPayPurchaseId(@NonNull Long payPurchaseId, boolean isLock, String... queryProps) {
        if (payPurchaseId == null)
            throw new NullPointerException("payPurchaseId");

        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.select(queryProps);
        builder.desc("createTime");
        builder.eq("payPurchaseId", payPurchaseId);
        builder.setMaxSize(1);
        List<OrgSignupInfo> results = getNamedJdbcTemplate().query(builder.toSql(isLock), builder.collectConditionValue(), new BeanPropertyRowMapper<OrgSignupInfo>(OrgSignupInfo.class));
        if (CollectionUtils.isEmpty(results))
            return null;

        if (results.size() == 1)
            return results.get(0);

        throw new NonUniqueResultException(builder.toSql());
    }

    /**
     * Non-locking shortcut that delegates with isLock false.
     */
    @Override
    public OrgSignupInfo searchByPurchaseId(@NonNull Long purchaseId, String... queryProps) {
        if (purchaseId == null)
            throw new NullPointerException("purchaseId");
        return searchByPurchaseId(purchaseId, false, queryProps);
    }

    /**
     * Updates when the id is positive and inserts otherwise, so a null, zero or negative id is
     * treated as a new record.
     */
    @Override
    public void saveOrUpdateSignupInfo(@NonNull OrgSignupInfo signupInfo) {
        if (signupInfo == null)
            throw new NullPointerException("signupInfo");
        if (signupInfo.getId() != null && signupInfo.getId() > 0) {
            update(signupInfo);
        } else
            save(signupInfo);
    }

    /**
     * Lists purchases with the given purchaseStatus created strictly after createTime, oldest
     * first. maxSize caps the result only when it is positive, so null or 0 returns every match.
     * The time condition and the order use the column name create_time rather than a property
     * name.
     */
    @Override
    public List<OrgSignupInfo> searchHistoryPurchases(Integer purchaseStatus, Date createTime, Integer maxSize) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.eq("purchaseStatus", purchaseStatus);
        builder.gt("create_time", createTime);
        if (maxSize != null && maxSize > 0)
            builder.setMaxSize(maxSize);
        builder.asc("create_time");

        return queryList(builder);
    }

    /**
     * Lists a user's purchases with the given purchase status in the org identified by orgNumber,
     * newest first. payType narrows the list only when it is not null. Deleted rows are not
     * excluded.
     */
    @Override
    public List<OrgSignupInfo> getPurchases(Long userId, Long orgNumber, Integer payType, Integer purchaseStutus, String... queryProps) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder(queryProps);
        builder.eq("orgNumber", orgNumber);
        builder.eq("userId", userId);
        if (payType != null) {
            builder.eq("payType", payType);
        }
        builder.eq("purchaseStatus", purchaseStutus);
        builder.desc("createTime");
        return queryList(builder);
    }

    /**
     * Pages through purchases with the given status that were updated strictly after updateTime,
     * most recently updated first.
     */
    @Override
    public List<OrgSignupInfo> getPurchases(Date updateTime, Integer purchaseStatus, PageDto page, String... queryProps) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder(queryProps);
        builder.gt("updateTime", updateTime);
        builder.eq("purchaseStatus", purchaseStatus);
        builder.setPage(page);
        builder.desc("updateTime");
        return queryList(builder);
    }

    /**
     * Picks at most 100 purchases that are not paid successfully, not at status 1, not deleted,
     * and last updated at or before updateTime. Only TRANSFER_ORDER narrows the result to transfer
     * orders; any other value, null included, leaves order type open. Because of the fixed cap, a
     * larger backlog needs repeated calls.
     */
    @Override
    public List<OrgSignupInfo> getNeedCannelPurchases(TransferClassOrder transClassOrder, Date updateTime, String... queryProps) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder(queryProps);
        if (transClassOrder == TransferClassOrder.TRANSFER_ORDER) {
            builder.eq("orderType", TransferClassOrder.TRANSFER_ORDER.getCode());
        }
        builder.ne("purchaseStatus", PayStatus.SUCESS.getCode());
        builder.ne("status", 1);
        builder.ne("isDel", DataStatus.DELETE.getValue());
        builder.le("updateTime", updateTime);
        builder.setMaxSize(100);
        return queryList(builder);
    }

    /**
     * Keyset scan in ascending order, returning one page of at most maxSize rows per call. With a
     * positive minId it returns rows with id > minId ordered by id. For minId 500 and maxSize 100
     * that is up to 100 rows after id 500, and passing the last id returned fetches the next page.
     * With minId null or 0 it uses updateTime > lastDate ordered by updateTime instead; with
     * neither it throws IllegalArgumentException.
     */
    @Override
    public List<OrgSignupInfo> getOrgSignupListByMinId(Long minId, Date lastDate, int maxSize, String... queryProps) {
        // A maxSize of 0 or less fails here with IllegalArgumentException before any query is
        // built.
        Preconditions.checkArgument(maxSize > 0, "maxSize is illegal");
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder(queryProps);
        if (minId == null || minId == 0L) {
            if (lastDate != null) {
                builder.gt("updateTime", lastDate);
                builder.asc("updateTime");
            } else {
                throw new IllegalArgumentException("must have minId or lastDate");
            }
        } else {
            builder.gt("id", minId);
            builder.asc("id");
        }

        builder.setMaxSize(maxSize);
        log.debug("getOrgSignupListByMinId sql={},params={}", builder.toSql(), builder.collectConditionValue());
        return queryList(builder);
    }

    /**
     * Counts successfully paid purchases across a list of orgs within optional inclusive
     * createTime bounds. isDel is not filtered.
     */
    @Override
    public int countByTime(List<Long> orgId, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.count("id");
        builder.in("orgId", orgId);
        builder.eq("purchaseStatus", PayStatus.SUCESS.getCode());
        if (startTime != null)
            builder.ge("createTime", startTime);
        if (endTime != null)
            builder.le("createTime", endTime);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Pages through successfully paid purchases of the given orgs created between startTime and
     * endTime inclusive, newest first. Both bounds are always applied.
     */
    @Override
    public List<OrgSignupInfo> getPurchases(Date startTime, Date endTime, List<Long> orgIds, PageDto page) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.ge("createTime", startTime);
        builder.le("createTime", endTime);
        builder.eq("purchaseStatus", PayStatus.SUCESS.getCode());
        builder.setPage(page);
        builder.desc("createTime");
        return queryList(builder);
    }

    @Override
    public OrgSignupInfo getOrgSignupInfoByUserId(Long orgId, Long userId) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        return null;
    }

    /**
     * Returns up to maxSize rows updated strictly after lastDate, oldest update first. The next
     * call passes the last row's updateTime. maxSize must be positive.
     */
    @Override
    public List<OrgSignupInfo> getOrgSignupListByUpdate(Long minId, Date lastDate, int maxSize, String... queryProps) {
        Preconditions.checkArgument(maxSize > 0, "maxSize is illegal");
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder(queryProps);
        builder.gt("updateTime", lastDate);
        builder.asc("updateTime");
        builder.setMaxSize(maxSize);
        return queryList(builder);
    }

    /**
     * Fetches the non-deleted purchase with this signupPurchaseId in the org through uniqueResult.
     * The conditions here are given as column names.
     */
    @Override
    public OrgSignupInfo getByPurchaseId(Long orgId, Long signupPurchaseId) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.eq("is_del", DeleteStatus.NORMAL.getValue());
        builder.eq("org_id",orgId);
        builder.eq("signup_purchase_id", signupPurchaseId);
        log.debug("＝＝＝＝＝＝＝＝＝getOrgSignupInfo sql={},params={}", builder.toSql(), builder.collectConditionValue());
        return uniqueResult(builder);
    }

    /**
     * Counts successfully paid purchases per org in one grouped query, within optional inclusive
     * createTime bounds, and returns a map from orgId to count. An org with no matching row is
     * absent from the map rather than mapped to 0.
     */
    @Override
    public Map<Integer, Integer> countSubOrgByTime(List<Integer> orgId, Date startTime, Date endTime) {
        final Map<Integer, Integer> data = Maps.newHashMap();
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        // The count is aliased num so the row callback can read it by name.
        builder.count("id", "num");
        builder.in("orgId", orgId);
        builder.group("orgId");
        builder.eq("purchaseStatus", PayStatus.SUCESS.getCode());
        if (startTime != null)
            builder.ge("createTime", startTime);
        if (endTime != null)
            builder.le("createTime", endTime);

        // The RowCallbackHandler fills the final map declared above with one entry per group row,
        // reading the orgId column and num.
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                data.put(rs.getInt("orgId"), rs.getInt("num"));
            }
        });
        return data;
    }

    /**
     * Pages through an org's non-deleted purchases whose purchaseStatus and splitResult are in the
     * given sets, most recently paid first. cascadeId narrows by cascade only when it is given,
     * and notCash leaves out cash payments.
     */
    @Override
    public List<OrgSignupInfo> listByStatus(Long orgId, Collection<Integer> purchaseStatus, Collection<Integer> splitResults, Integer cascadeId, boolean notCash, PageDto page, String... queryPropes) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder(queryPropes);
        builder.select(queryPropes);
        builder.eq("orgId", orgId);
        if (cascadeId != null)
            builder.eq("cascadeId", cascadeId);
        if (notCash) {
            builder.ne("payType", PayType.CASH.getCode());
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.in("purchaseStatus", purchaseStatus);
        builder.in("splitResult", splitResults);
        builder.desc("payTime");
        builder.setPage(page);
        return queryList(builder);
    }

    /**
     * Loads every non-deleted purchase that matches the optional split, pay-status, pay-type and
     * signup-type filters, then attaches each purchase's course lines. No org or paging filter is
     * applied.
     */
    @Override
    public List<OrgSignupInfo> searchSignupInfoWithCourseInfo(List<Integer> splitResult, List<Integer> payResult, List<Integer> payType, Integer signupType, String... queryPropes) {

        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.select(queryPropes);
        if (CollectionUtils.isNotEmpty(splitResult)) {
            builder.in("splitResult", splitResult);
        }
        if (CollectionUtils.isNotEmpty(payResult)) {
            builder.in("purchaseStatus", payResult);
        }
        if (CollectionUtils.isNotEmpty(payType)) {
            builder.in("payType", payType);
        }
        if (signupType != null) {
            builder.eq("signupType", signupType);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        List<OrgSignupInfo> result = queryList(builder);
        if (CollectionUtils.isEmpty(result)) {
            return Collections.emptyList();
        }
        // Collects the signup purchase ids, so the courses for all results come from one
        // loadByPurchaseIds call rather than one query per purchase.
        List<Long> purchaseIds = Lists.newArrayList();
        for (OrgSignupInfo info : result) {
            purchaseIds.add(info.getSignupPurchaseId());
        }
        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.loadByPurchaseIds(purchaseIds);
        // Groups courses by signupPurchaseId. Courses A and B of purchase 7 and course C of
        // purchase 9 become 7 -> [A, B] and 9 -> [C].
        Map<Long, List<OrgSignupCourse>> signupCourseMaping = Maps.newHashMap();
        Long purchaseId;
        for (OrgSignupCourse orgSignupCourse : signupCourses) {
            purchaseId = orgSignupCourse.getSignupPurchaseId();
            if (!signupCourseMaping.containsKey(purchaseId)) {
                signupCourseMaping.put(purchaseId, new ArrayList<>());
            }
            signupCourseMaping.get(purchaseId).add(orgSignupCourse);
        }
        // A purchase with no course line is left untouched rather than given an empty list.
        for (OrgSignupInfo orgSignupInfo : result) {
            purchaseId = orgSignupInfo.getSignupPurchaseId();
            if (signupCourseMaping.containsKey(purchaseId)) {
                orgSignupInfo.setOrgSignupCourses(signupCourseMaping.get(purchaseId));
            }
        }
        return result;
    }


    /**
     * Loads purchases by signupPurchaseId through the batched search, then attaches their course
     * lines. Courses are loaded for every requested id; those whose purchase was not found are
     * simply not attached.
     */
    @Override
    public List<OrgSignupInfo> searchByPurchaseIdsWithCourseInfo(@NonNull final Collection<Long> purchaseIds, final String... queryProps) {
        if (purchaseIds == null)
            throw new NullPointerException("purchaseIds");
        List<OrgSignupInfo> result = searchByPurchaseIds(purchaseIds, queryProps);
        if (CollectionUtils.isEmpty(result)) {
            return Collections.emptyList();
        }
        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.loadByPurchaseIds(purchaseIds);
        Map<Long, List<OrgSignupCourse>> signupCourseMaping = Maps.newHashMap();
        Long purchaseId;
        for (OrgSignupCourse orgSignupCourse : signupCourses) {
            purchaseId = orgSignupCourse.getSignupPurchaseId();
            if (!signupCourseMaping.containsKey(purchaseId)) {
                signupCourseMaping.put(purchaseId, new ArrayList<>());
            }
            signupCourseMaping.get(purchaseId).add(orgSignupCourse);
        }
        for (OrgSignupInfo orgSignupInfo : result) {
            purchaseId = orgSignupInfo.getSignupPurchaseId();
            if (signupCourseMaping.containsKey(purchaseId)) {
                orgSignupInfo.setOrgSignupCourses(signupCourseMaping.get(purchaseId));
            }
        }
        return result;
    }

    /**
     * Works like searchByPurchaseIdsWithCourseInfo, but the input holds payPurchaseId values.
     * Course lines are keyed by signupPurchaseId, so the ids to load are taken from the found rows
     * instead of from the input.
     */
    @Override
    public List<OrgSignupInfo> searchByPayPurchaseIdsWithCourseInfo(@NonNull Collection<Long> purchaseIds, String... queryProps) {
        if (purchaseIds == null)
            throw new NullPointerException("purchaseIds");
        List<OrgSignupInfo> result = searchByPayPurchaseIds(purchaseIds, queryProps);
        if (CollectionUtils.isEmpty(result)) {
            return Collections.emptyList();
        }
        // Keys the found rows by signupPurchaseId; only the key set is used, as the id list for
        // the course query.
        Map<Long, OrgSignupInfo> signupInfoMaps = CollectorUtil.collectMap(result, new Function<OrgSignupInfo, Long>() {

            @Override
            public Long apply(OrgSignupInfo orgSignupInfo) {
                return orgSignupInfo.getSignupPurchaseId();
            }
        });
        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.loadByPurchaseIds(signupInfoMaps.keySet());
        Map<Long, List<OrgSignupCourse>> signupCourseMaping = Maps.newHashMap();
        Long purchaseId;
        for (OrgSignupCourse orgSignupCourse : signupCourses) {
            purchaseId = orgSignupCourse.getSignupPurchaseId();
            if (!signupCourseMaping.containsKey(purchaseId)) {
                signupCourseMaping.put(purchaseId, new ArrayList<>());
            }
            signupCourseMaping.get(purchaseId).add(orgSignupCourse);
        }
        for (OrgSignupInfo orgSignupInfo : result) {
            purchaseId = orgSignupInfo.getSignupPurchaseId();
            if (signupCourseMaping.containsKey(purchaseId)) {
                orgSignupInfo.setOrgSignupCourses(signupCourseMaping.get(purchaseId));
            }
        }
        return result;
    }

    /**
     * Returns the signup purchase ids of rows with purchase_status 1 and user_id 0 that have at
     * least one row in org_signup_course. The subquery's GROUP BY yields each purchase id once.
     */
    @Override
    public List<Long> getSignupFailPurchaseId() {
        StringBuilder sb = new StringBuilder("select signup_purchase_id from yunying.org_signup_info where purchase_status=1 and user_id = 0 " +
                "and signup_purchase_id in (select signup_purchase_id from yunying.org_signup_course group by signup_purchase_id)");
        // An empty parameter map is passed because the SQL has no placeholders.
        return getNamedJdbcTemplate().queryForList(sb.toString(), new HashedMap(), Long.class);
    }

    /**
     * Sums total_prices of an org's rows with purchase_status 1 and split_result 1 that were paid
     * on one day and have the given source_type. mdate is compared as text with pay_time formatted
     * as '%Y-%m-%d', so it must use that same zero-padded year-month-day form. When no row
     * matches, the SUM is NULL.
     */
    @Override
    public Long getSignupPriceByDay(Long orgId, String mdate, Integer opType) {
        StringBuilder sb = new StringBuilder("select sum(total_prices) from yunying.org_signup_info " +
                "where purchase_status=1 and split_result =1 and org_id = :orgId and date_format(pay_time,'%Y-%m-%d') = :mdate and source_type = :opType limit 1");
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("mdate", mdate);
        params.put("opType", opType);
        return getNamedJdbcTemplate().queryForObject(sb.toString(), params, Long.class);
    }

    /**
     * Counts the same rows as getSignupPriceByDay; count(total_prices) skips rows whose
     * total_prices is NULL.
     */
    @Override
    public Integer countSignupPriceByDay(Long orgId, String mdate, Integer opType) {
        StringBuilder sb = new StringBuilder("select count(total_prices) from yunying.org_signup_info " +
                "where purchase_status=1 and split_result =1 and org_id = :orgId and date_format(pay_time,'%Y-%m-%d') = :mdate and source_type = :opType limit 1");
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("mdate", mdate);
        params.put("opType", opType);
        return getNamedJdbcTemplate().queryForObject(sb.toString(), params, Integer.class);
    }

    /**
     * Lists purchases where the split succeeded, payment succeeded, smsSend and status are 0, the
     * row is not deleted, and the last update is no later than the cutoff. updateSignupSmsStatus
     * sets sms_send to 1, which removes a row from this list.
     */
    @Override
    public List<OrgSignupInfo> getSignupSuccessAndNotSync() {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.eq("splitResult", SplitCourseResult.SUCCESS.getCode());
        builder.eq("purchaseStatus", PayStatus.SUCESS.getCode());//支付成功的
        builder.eq("smsSend", 0);
        builder.eq("status", 0);
        builder.eq("isDel",DataStatus.NORMAL.getValue());
        // The cutoff is computed from the current time with an offset of -5 in Calendar.MINUTE
        // units, so rows touched inside that window wait for a later call.
        builder.le("updateTime", DateUtil.getDiffDateTime(new Date(), -5, Calendar.MINUTE));
        log.debug("getSignupSuccessAndNotSync==sql={},params={}", builder.toSql(), builder.collectConditionValue());
        return queryList(builder);
    }

    /**
     * Marks one purchase with sms_send = 1 and sets update_time to the given value. That flag
     * takes the row out of getSignupSuccessAndNotSync and lets listFeeSignupBySmsSend pick it up.
     */
    @Override
    public void updateSignupSmsStatus(Long id, Date updateTime) {
        StringBuilder sb = new StringBuilder("update yunying.org_signup_info set sms_send = 1,update_time=:updateTime where id = :id");
        Map params = new HashedMap();
        params.put("id", id);
        params.put("updateTime", updateTime);
        getNamedJdbcTemplate().update(sb.toString(), params);
    }

    /**
     * Sets finance_sync to 1 and update_time for one purchase; none of the queries in this class
     * filter on finance_sync.
     */
    @Override
    public void updateSignupFinanceStatus(Long id, Date updateTime) {
        StringBuilder sb = new StringBuilder("update yunying.org_signup_info set finance_sync = 1,update_time=:updateTime where id = :id");
        Map params = new HashedMap();
        params.put("id", id);
        params.put("updateTime", updateTime);
        getNamedJdbcTemplate().update(sb.toString(), params);
    }

    /**
     * Pages through a user's non-deleted purchases in an org, newest first. It uses the same
     * status mapping as countByOrgIdUserIdStatus, so that method gives the total for these pages.
     */
    @Override
    public List<OrgSignupInfo> getSignupInfoList(Long orgId, Long userId, Integer status, PageDto pageDto, String... queryProps) {

        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.eq("isDel",DeleteStatus.NORMAL.getValue());
        if (status != null) {
            if (status == WxOrderStatus.FINISH.getCode()) {
                builder.eq("purchaseStatus", PayStatus.SUCESS.getCode());
            } else if (status == WxOrderStatus.CANCEL.getCode()) {
                builder.eq("status", DeleteStatus.DELETED.getValue());
            } else if (status == WxOrderStatus.NOT_PAY.getCode()) {
                builder.eq("purchaseStatus", PayStatus.PROCESSING.getCode());
                builder.ne("status",DeleteStatus.DELETED.getValue());
            }
        }
        builder.setPage(pageDto);
        builder.desc("createTime");

        return queryList(builder);
    }

    /**
     * Returns the revenue of an org's paid, non-deleted purchases created in [start, end], grouped
     * by pay day. Each key is the day string parsed by DateUtil. Each value is the summed
     * total_prices divided by 100.0, so a day summing to 12345 maps to 123.45.
     */
    @Override
    public Map<Date, Double> getOrderMap(Long orgId, Date start, Date end) {
        // start and end must both be non-null with start before end; otherwise Preconditions
        // throws IllegalArgumentException before any SQL runs.
        Preconditions.checkArgument(start != null && end != null && start.before(end), "时间范围错误");
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        // The extractor reads the aliases amount and payTime. Grouping on the payTime alias puts
        // all purchases paid on the same day into one row.
        String sql = "select SUM(total_prices) amount, DATE_FORMAT(pay_time,'%Y-%m-%d') payTime from yunying.org_signup_info where org_id = (:orgId) and is_del = 0 and purchase_status = 1";
        if (start != null && end != null) {
            // between is inclusive on both ends. It filters on create_time, while the grouping key
            // comes from pay_time.
            sql += " and create_time between :startDate and :endDate";
            param.put("endDate", end);
            param.put("startDate", start);
        }
        sql += " group by payTime";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Date, Double>>() {
            @Override
            public Map<Date, Double> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Date, Double> map = new HashMap<>();
                while (rs.next()) {
                    // rs.getLong reads a NULL sum as 0, so a group whose totals are all NULL maps
                    // to 0.0.
                    map.put(DateUtil.getDateByStr(rs.getString("payTime")), rs.getLong("amount") / 100.0);
                }
                return map;
            }
        });
    }

    /**
     * Sums totalPrices of successfully paid, non-deleted purchases of the given orgs created
     * between the bounds inclusive, where status equals DeleteStatus.NORMAL's value. payType
     * narrows the sum only when the list is not null.
     */
    @Override
    public Long getInComeByDate(List<Integer> orgIds, Date startTime, Date endTime, List<Integer> payType) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.sum("totalPrices");
        builder.in("orgId", orgIds);
        builder.ge("createTime", startTime);
        builder.le("createTime", endTime);
        if (payType != null) {
            builder.in("payType", payType);
        }
        builder.eq("purchaseStatus", PayStatus.SUCESS.getCode());
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.eq("status", DeleteStatus.NORMAL.getValue());
        return queryForObject(builder, Long.class);
    }

    /**
     * Columns of the income detail rows: the signup course line (id, course and amounts) with its purchase.
     */
    private static final String INCOME_COLUMNS = "c.id as id, i.org_id as orgId, i.signup_purchase_id as signupPurchaseId,"
            + " i.student_name as studentName, i.mobile as studentMobile, i.transfer_refund_money as transferRefundMoney,"
            + " i.order_type as transferClassOrder, i.pay_type as payType, i.pay_time as payTime, i.signup_type as signupType,"
            + " i.create_time as createTime, i.update_time as updateTime, i.cascade_id as cascadeId,"
            + " i.student_pay_price as allStudentPayPrice, i.total_prices as totalPrices, c.status as status,"
            + " c.org_course_id as orgCourseId, c.class_id as classId, c.origin_price as originPrice, c.count as count,"
            + " c.preferential as preferential, c.real_discount as realDiscount, c.student_pay_price as studentPayPrice,"
            + " c.transfer_purchase_money as transferPurchaseMoney, c.pay_price as payPrice";

    /**
     * Columns of the recharge income rows: the purchase itself; it has no course line, so those fields are 0
     * (realDiscount -1: no discount) and the cash received is its total.
     */
    private static final String RECHARGE_COLUMNS = "i.id as id, i.org_id as orgId, i.signup_purchase_id as signupPurchaseId,"
            + " i.student_name as studentName, i.mobile as studentMobile, i.transfer_refund_money as transferRefundMoney,"
            + " i.order_type as transferClassOrder, i.pay_type as payType, i.pay_time as payTime, i.signup_type as signupType,"
            + " i.create_time as createTime, i.update_time as updateTime, i.cascade_id as cascadeId,"
            + " i.student_pay_price as allStudentPayPrice, i.total_prices as totalPrices, i.status as status,"
            + " 0 as orgCourseId, 0 as classId, 0 as originPrice, 0 as count, 0 as preferential, -1 as realDiscount,"
            + " 0 as studentPayPrice, 0 as transferPurchaseMoney, i.total_prices as payPrice";

    /**
     * Counts income detail rows, one per non-deleted course line of each qualifying purchase, so a
     * purchase with three live course lines counts 3. It returns 0 without querying when no orgs
     * are given or when orgCourseIds is an empty collection. A null orgCourseIds means any course.
     */
    @Override
    public int countIncome(Collection<Long> allOrgIds, Collection<Long> orgIds, Integer purchaseType,
            Collection<Long> orgCourseIds, Date startTime, Date endTime) {
        if (CollectionUtils.isEmpty(allOrgIds) || (orgCourseIds != null && orgCourseIds.isEmpty())) {
            return 0;
        }
        Map<String, Object> params = Maps.newHashMap();
        // incomeWhere and courseWhere fill params while building the text, so params must exist
        // before the SQL is built and be passed with it to the query.
        String sql = "select count(c.id) from yunying.org_signup_info i join yunying.org_signup_course c"
                + " on c.signup_purchase_id = i.signup_purchase_id"
                + incomeWhere(params, allOrgIds, orgIds, purchaseType, startTime, endTime) + " and c.is_del = 0"
                + courseWhere(params, orgCourseIds);
        // A null count from the template is turned into 0.
        Integer count = getNamedJdbcTemplate().queryForObject(sql, params, Integer.class);
        return count == null ? 0 : count;
    }

    /**
     * Lists the rows countIncome counts and maps them to PurchaseDetailDto through the aliases in
     * INCOME_COLUMNS, so the total and the pages agree.
     */
    @Override
    public List<PurchaseDetailDto> listIncome(Collection<Long> allOrgIds, Collection<Long> orgIds, Integer purchaseType,
            Collection<Long> orgCourseIds, Date startTime, Date endTime, PageDto page) {
        if (CollectionUtils.isEmpty(allOrgIds) || (orgCourseIds != null && orgCourseIds.isEmpty())) {
            return Collections.emptyList();
        }
        Map<String, Object> params = Maps.newHashMap();
        // Ordering by pay_time and then by course line id gives ties a fixed order, so consecutive
        // pages neither repeat nor skip rows that share a pay time. limit is appended last, after
        // every condition has bound its parameters.
        String sql = "select " + INCOME_COLUMNS + " from yunying.org_signup_info i join yunying.org_signup_course c"
                + " on c.signup_purchase_id = i.signup_purchase_id"
                + incomeWhere(params, allOrgIds, orgIds, purchaseType, startTime, endTime) + " and c.is_del = 0"
                + courseWhere(params, orgCourseIds) + " order by i.pay_time desc, c.id desc" + limit(params, page);
        log.debug("listIncome sql={},params={}", sql, params);
        return getNamedJdbcTemplate().query(sql, params, BeanPropertyRowMapper.newInstance(PurchaseDetailDto.class));
    }

    /** orgCourseIds is not used: recharges have no course. */
    @Override
    public int countRechargeIncome(Collection<Long> allOrgIds, Collection<Long> orgIds, Integer purchaseType,
            Collection<Long> orgCourseIds, Date startTime, Date endTime) {
        // Only an empty org set short-circuits to 0. With no course join, each qualifying purchase
        // counts once.
        if (CollectionUtils.isEmpty(allOrgIds)) {
            return 0;
        }
        Map<String, Object> params = Maps.newHashMap();
        String sql = "select count(i.id) from yunying.org_signup_info i"
                + incomeWhere(params, allOrgIds, orgIds, purchaseType, startTime, endTime);
        Integer count = getNamedJdbcTemplate().queryForObject(sql, params, Integer.class);
        return count == null ? 0 : count;
    }

    /** orgCourseIds is not used: recharges have no course. */
    @Override
    public List<PurchaseDetailDto> listRechargeIncome(Collection<Long> allOrgIds, Collection<Long> orgIds,
            Integer purchaseType, Collection<Long> orgCourseIds, Date startTime, Date endTime, PageDto page) {
        // Each qualifying purchase becomes one PurchaseDetailDto through RECHARGE_COLUMNS. Rows
        // are ordered by pay_time and then purchase id for stable paging, matching the rows
        // countRechargeIncome counts.
        if (CollectionUtils.isEmpty(allOrgIds)) {
            return Collections.emptyList();
        }
        Map<String, Object> params = Maps.newHashMap();
        String sql = "select " + RECHARGE_COLUMNS + " from yunying.org_signup_info i"
                + incomeWhere(params, allOrgIds, orgIds, purchaseType, startTime, endTime)
                + " order by i.pay_time desc, i.id desc" + limit(params, page);
        return getNamedJdbcTemplate().query(sql, params, BeanPropertyRowMapper.newInstance(PurchaseDetailDto.class));
    }

    /**
     * Returns up to maxSize non-deleted purchases already marked smsSend = 1 but with syncFee
     * still 0, oldest update first, with id breaking ties.
     */
    @Override
    public List<OrgSignupInfo> listFeeSignupBySmsSend(int maxSize) {
        SingleSqlBuilder<OrgSignupInfo> builder = createSqlBuilder();
        builder.eq("smsSend", 1);
        builder.eq("syncFee", 0);
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        builder.asc("updateTime", "id");
        builder.setMaxSize(maxSize);
        return queryList(builder);
    }

    /** Paid, not deleted purchases of the orgs, of the order type and paid in the window (bounds optional). */
    private static String incomeWhere(Map<String, Object> params, Collection<Long> allOrgIds, Collection<Long> orgIds,
            Integer purchaseType, Date startTime, Date endTime) {
        // Every call binds allOrgIds and the paid status. A non-empty orgIds adds a second IN, so
        // the result holds purchases whose org is in both sets.
        StringBuilder sb = new StringBuilder(" where i.org_id in (:allOrgIds) and i.purchase_status = :paid and i.is_del = 0");
        params.put("allOrgIds", allOrgIds);
        params.put("paid", PayStatus.SUCESS.getCode());
        if (CollectionUtils.isNotEmpty(orgIds)) {
            sb.append(" and i.org_id in (:orgIds)");
            params.put("orgIds", orgIds);
        }
        // A null purchaseType or TransferClassOrder.ALL leaves order type open; any other code
        // must equal i.order_type.
        if (purchaseType != null && purchaseType != TransferClassOrder.ALL.getCode()) {
            sb.append(" and i.order_type = :orderType");
            params.put("orderType", purchaseType);
        }
        // Each pay_time bound is optional and inclusive.
        if (startTime != null) {
            sb.append(" and i.pay_time >= :startTime");
            params.put("startTime", startTime);
        }
        if (endTime != null) {
            sb.append(" and i.pay_time <= :endTime");
            params.put("endTime", endTime);
        }
        return sb.toString();
    }

    /**
     * Returns an empty clause for null, so every course matches. For a collection it binds
     * orgCourseIds and restricts c.org_course_id. Both callers return early for an empty
     * collection, so an empty list is never bound here.
     */
    private static String courseWhere(Map<String, Object> params, Collection<Long> orgCourseIds) {
        if (orgCourseIds == null) {
            return "";
        }
        params.put("orgCourseIds", orgCourseIds);
        return " and c.org_course_id in (:orgCourseIds)";
    }

    /**
     * Renders MySQL's offset form of LIMIT, or nothing when page is null so that all rows come
     * back. With firstNum 20 and pageSize 10, the query skips 20 rows and returns up to 10.
     */
    private static String limit(Map<String, Object> params, PageDto page) {
        if (page == null) {
            return "";
        }
        params.put("offset", page.firstNum());
        params.put("pageSize", page.getPageSize());
        return " limit :offset, :pageSize";
    }
}
