/*
 * Reads and writes org-teacher rows, each linking a user to an org with a signing status and a use
 * status (in use or paused). Reads build a SingleSqlBuilder on entity property names and run it
 * through the inherited query helpers. Several reads share the private filter, which turns a
 * nullable status and a nullable inUse flag into optional conditions. The one write,
 * saveCdbOrgTeacher, is raw SQL that inserts a row only when the org and user pair is absent.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.solr.enums.OrgTeacherUseStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgTeacherDaoImpl extends JdbcTemplateDaoSupport<OrgTeacher> implements OrgTeacherDao {

    public OrgTeacherDaoImpl() {
        super(OrgTeacher.class);
    }

    /**
     * Null userId returns null without a query. The org is not filtered, so for a user at several
     * orgs the ascending id order plus a one-row limit picks the oldest row; e.g. rows with ids 12
     * and 40 give 12.
     */
    @Override
    public OrgTeacher getByUserId(Long userId) {
        if (userId == null) {
            return null;
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.eq("userId", userId);
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public OrgTeacher getTeachersByUserId(Long userId) {
        return getByUserId(userId);
    }

    /**
     * Passes no status, no inUse and no column list, then keys the rows by userId. A null orgId or
     * empty userIds gives an empty list to collect.
     */
    @Override
    public Map<Long, OrgTeacher> getMapByIds(Long orgId, Collection<Long> userIds) {
        return CollectorUtil.collectMap(getTeacherByUserIdsAndOrgId(orgId, userIds, null, null), OrgTeacher::getUserId);
    }

    /**
     * Returns only signed teachers whose use status is paused, across all the given orgs. An empty
     * collection skips the query.
     */
    @Override
    public List<OrgTeacher> getPausedOrgTeacherListByOrgIds(Collection<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("useStatus", OrgTeacherUseStatus.PAUSE.code);
        builder.eq("status", OrgTeacherStatus.SIGNED.getCode());
        return queryList(builder);
    }

    /**
     * A null status leaves that condition out, so rows of every status match. A null orgId or
     * blank mobile returns an empty list without a query.
     */
    @Override
    public List<OrgTeacher> getTeacherByMobileAndOrgId(Long orgId, String mobile, Integer status) {
        if (orgId == null || StringUtils.isBlank(mobile)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("mobile", mobile);
        if (status != null) {
            builder.eq("status", status);
        }
        return queryList(builder);
    }

    /**
     * The openId is matched on the weixin property. Null and blank arguments are handled as in the
     * mobile lookup.
     */
    @Override
    public List<OrgTeacher> getTeacherByOpenIdAndOrgId(Long orgId, String openId, Integer status) {
        if (orgId == null || StringUtils.isBlank(openId)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("weixin", openId);
        if (status != null) {
            builder.eq("status", status);
        }
        return queryList(builder);
    }

    /**
     * props names the columns to load. status and inUse are optional filters applied through
     * filter.
     */
    @Override
    public List<OrgTeacher> getTeacherByUserIdsAndOrgId(Long orgId, Collection<Long> userIds, Integer status,
            Boolean inUse, String... props) {
        if (orgId == null || CollectionUtils.isEmpty(userIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        builder.in("userId", userIds);
        filter(builder, status, inUse);
        return queryList(builder);
    }

    @Override
    public List<Long> getTeacherIds(Long orgId, Integer status) {
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder("userId");
        builder.eq("orgId", orgId);
        filter(builder, status, null);
        return queryForList(builder, Long.class);
    }

    @Override
    public List<OrgTeacher> getTeachersByMobileAndOrgIds(Collection<Long> orgIds, String mobile, String... props) {
        if (CollectionUtils.isEmpty(orgIds) || StringUtils.isBlank(mobile)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder(props);
        builder.in("orgId", orgIds);
        builder.eq("mobile", mobile);
        return queryList(builder);
    }

    @Override
    public List<OrgTeacher> getTeachersByOrgId(Long orgId, PageDto pageDto) {
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * Keyset paging returns ids above lastId in ascending order, at most size rows. E.g. lastId
     * 100 and size 20 return up to 20 rows starting at id 101; pass the last returned id to get
     * the next batch. A null lastId starts at the first row, and a null size sets no max size.
     */
    @Override
    public List<OrgTeacher> listByLastId(Long orgId, Long lastId, Integer size, Boolean inUse, Integer status) {
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (lastId != null) {
            builder.gt("id", lastId);
        }
        filter(builder, status, inUse);
        builder.asc("id");
        if (size != null) {
            builder.setMaxSize(size);
        }
        return queryList(builder);
    }

    /**
     * Sorts newest first and takes useStatus as a raw code rather than an inUse flag. A null
     * useStatus or status drops that condition.
     */
    @Override
    public List<OrgTeacher> listByPageDto(Long orgId, Integer useStatus, Integer status, PageDto pageDto) {
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (useStatus != null) {
            builder.eq("useStatus", useStatus);
        }
        filter(builder, status, null);
        builder.desc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * Grouping by userId returns each signed user once, even when the user is signed at several of
     * the orgs.
     */
    @Override
    public List<Long> listTeacherUserIds(Collection<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder("userId");
        builder.in("orgId", orgIds);
        builder.eq("status", OrgTeacherStatus.SIGNED.getCode());
        builder.group("userId");
        return queryForList(builder, Long.class);
    }

    /**
     * Rows arrive in ascending id and putIfAbsent keeps the first one per user, so each userId
     * maps to its oldest signed row; e.g. ids 5 and 7 for user 9 keep 5. The LinkedHashMap keeps
     * users in first-seen order.
     */
    @Override
    public Map<Long, OrgTeacher> mapKeyUserIdVauleTeacher(Collection<Long> orgIds) {
        Map<Long, OrgTeacher> map = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return map;
        }
        SingleSqlBuilder<OrgTeacher> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("status", OrgTeacherStatus.SIGNED.getCode());
        builder.asc("id");
        for (OrgTeacher teacher : queryList(builder)) {
            map.putIfAbsent(teacher.getUserId(), teacher);
        }
        return map;
    }

    /**
     * The insert-select adds a row only when no row exists for that org_id and user_id, so
     * repeating a call for a stored pair inserts nothing. create_time comes from the database's
     * now().
     */
    @Override
    public void saveCdbOrgTeacher(Long userId, Long userNumber, Long orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("userNumber", userNumber);
        params.put("orgId", orgId);
        getNamedJdbcTemplate().update("insert into cdb.org_teacher (org_id, user_id, user_number, create_time)"
                + " select :orgId, :userId, :userNumber, now() from dual where not exists"
                + " (select 1 from cdb.org_teacher where org_id = :orgId and user_id = :userId)", params);
    }

    /**
     * inUse true maps to the in-use code and false to the paused code. A null status or null inUse
     * adds no condition.
     */
    private static void filter(SingleSqlBuilder<OrgTeacher> builder, Integer status, Boolean inUse) {
        if (status != null) {
            builder.eq("status", status);
        }
        if (inUse != null) {
            builder.eq("useStatus", inUse ? OrgTeacherUseStatus.IN_USE.code : OrgTeacherUseStatus.PAUSE.code);
        }
    }
}
