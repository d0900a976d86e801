/*
 * Reads course purchase rows with SingleSqlBuilder queries, plus one raw named-parameter SQL
 * statement. A purchase id matches a row through either its purchaseId or its parentPurchaseId, so
 * lookups by purchase also return the rows that point at it as a parent. The list methods support
 * two kinds of incremental read. One walks rows by id above a minId cursor in ascending order,
 * with an optional size cap. The other reads rows updated after a syncTime, newest first, paged by
 * PageDto.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class CoursePurchaseDaoImpl extends JdbcTemplateDaoSupport<CoursePurchase> implements CoursePurchaseDao {

    public CoursePurchaseDaoImpl() {
        super(CoursePurchase.class);
    }

    @Override
    public CoursePurchase getByPurcahseIdCourse(Long purchaseId, Long courseId) {
        // A null purchaseId returns null without running any query.
        if (purchaseId == null) {
            return null;
        }
        SingleSqlBuilder<CoursePurchase> builder = createSqlBuilder();
        builder.or(Expressions.eq("purchaseId", purchaseId), Expressions.eq("parentPurchaseId", purchaseId));
        // A null courseId is matched as 0 rather than skipped, so only rows whose courseId is 0
        // qualify.
        builder.eq("courseId", courseId == null ? 0L : courseId);
        // Ascending id with a max size of 1 picks the earliest matching row when the OR condition
        // finds several.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<CoursePurchase> getByPurcahseIds(Collection<Long> purchaseIds) {
        // Null or empty input returns a new empty list without querying.
        if (CollectionUtils.isEmpty(purchaseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<CoursePurchase> builder = createSqlBuilder();
        builder.or(Expressions.in("purchaseId", purchaseIds), Expressions.in("parentPurchaseId", purchaseIds));
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<CoursePurchase> getCoursePurchaseList(Long orgId, Long userId, Long minId, Integer courseType,
            Integer status) {
        SingleSqlBuilder<CoursePurchase> builder = createSqlBuilder();
        // orgId and userId are always added as conditions. Only minId, courseType and status are
        // skipped when null.
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        if (minId != null) {
            // The comparison is strictly greater, so passing the last id of the previous batch
            // continues after it. For example, minId 100 returns rows from id 101 up.
            builder.gt("id", minId);
        }
        if (courseType != null) {
            builder.eq("courseType", courseType);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<CoursePurchase> getCoursePurchaseList(Date syncTime, Integer status, Collection<Integer> courseTypes,
            PageDto pageDto) {
        SingleSqlBuilder<CoursePurchase> builder = createSqlBuilder();
        if (syncTime != null) {
            // This compares strictly after syncTime, unlike the ge comparison in
            // getCousePurchaseListByMinId.
            builder.gt("updateTime", syncTime);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        if (courseTypes != null) {
            builder.in("courseType", courseTypes);
        }
        // Rows come newest update first. id breaks ties so that pages stay in a fixed order among
        // rows with the same updateTime.
        builder.desc("updateTime", "id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<CoursePurchase> getCousePurchaseListByMinId(Long minId, Date syncTime, Integer size,
            Integer courseType, Integer status) {
        // Delegates with a null orgId, which leaves out the org condition.
        return getCousePurchaseListByMinId(minId, syncTime, size, courseType, null, status);
    }

    @Override
    public List<CoursePurchase> getCousePurchaseListByMinId(Long minId, Date syncTime, Integer size,
            Integer courseType, Long orgId, Integer status) {
        SingleSqlBuilder<CoursePurchase> builder = createSqlBuilder();
        if (minId != null) {
            builder.gt("id", minId);
        }
        if (syncTime != null) {
            // ge keeps rows whose updateTime equals syncTime exactly.
            builder.ge("updateTime", syncTime);
        }
        if (courseType != null) {
            builder.eq("courseType", courseType);
        }
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        builder.asc("id");
        // Without a size, the result is not capped.
        if (size != null) {
            builder.setMaxSize(size);
        }
        return queryList(builder);
    }

    @Override
    public List<Long> getLatestdPurchaseCourseIdsList(Long orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        // Grouping by course_id and ordering by max(id) desc lists each purchased course once,
        // with the course of the latest purchase row first. course_id > 0 drops rows without a
        // course. For example, rows (id 1, course 7), (id 2, course 9) and (id 3, course 7) give
        // [7, 9].
        return getNamedJdbcTemplate().queryForList("select course_id from yunying.course_purchase"
                + " where org_id = :orgId and course_id > 0 group by course_id order by max(id) desc", params,
                Long.class);
    }
}
