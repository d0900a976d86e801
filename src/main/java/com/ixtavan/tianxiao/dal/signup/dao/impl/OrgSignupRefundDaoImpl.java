/*
 * Queries and totals signup refunds. It offers listings filtered by org, class, student and
 * creation window, id-only variants of them, refund-fee sums per org, class or student, pages of
 * distinct classes or students, and a step that fills in class ids. Private helpers build the
 * shared pieces: window adds the inclusive createTime bounds and an optional column selection,
 * sumFee adds SUM(refundFee), sum and groupSum run those sums, and inIfGiven and eqIfGiven skip
 * null filters. Listings order by createTime with id breaking ties.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Refunds of signup courses (yunying.org_signup_refund). A time window is startTime <= createTime <=
 * endTime, a null bound being open; a null id collection is no filter. "Refund fee" is the money the org
 * keeps on a refund (counted as consumed), "refund price" the money paid back.
 */
@Repository
public class OrgSignupRefundDaoImpl extends JdbcTemplateDaoSupport<OrgSignupRefund> implements OrgSignupRefundDao {

    private static final Logger log = LoggerFactory.getLogger(OrgSignupRefundDaoImpl.class);

    /**
     * Touches only rows whose class_id is still -1, so a row that already has a real class is
     * never overwritten, and running the same entry twice changes nothing the second time.
     */
    private static final String SYNC_CLASS_SQL = "update yunying.org_signup_refund set class_id = :classId where "
            + "class_id = -1 and org_id = :orgId and user_id = :userId and course_id = :courseId";

    public OrgSignupRefundDaoImpl() {
        super(OrgSignupRefund.class);
    }

    /**
     * Keyset paging: up to needCheckSize refunds with id above minId, by id; with no minId (null or 0) those
     * created after minCreateTime, by creation.
     */
    @Override
    public List<OrgSignupRefund> getOrgSignupRefundListByMinId(Long minId, Date minCreateTime, int needCheckSize,
            String... columnNames) {
        // Checked first, so a non-positive size is rejected before the id or time mode is chosen.
        if (needCheckSize <= 0) {
            throw new IllegalArgumentException("needCheckSize is illegal");
        }
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder(columnNames);
        // Example: minId 100 and needCheckSize 50 return at most 50 refunds with ids from 101
        // upward, in id order; passing the last id returned as the next minId continues the scan.
        // A zero or null minId switches to the strictly-after createTime mode, which then requires
        // minCreateTime.
        if (minId == null || minId == 0L) {
            if (minCreateTime == null) {
                throw new IllegalArgumentException("must have minId or minCreateTime");
            }
            builder.gt("createTime", minCreateTime);
            builder.asc("createTime");
        } else {
            builder.gt("id", minId);
            builder.asc("id");
        }
        builder.setMaxSize(needCheckSize);
        return queryList(builder);
    }

    /** The refunds of the course in the purchase, oldest first. */
    @Override
    public List<OrgSignupRefund> getOrgSignupRefundListByPurchaseId(Long orgId, Long purchaseId, Long courseId) {
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("signupPurchaseId", purchaseId);
        builder.eq("courseId", courseId);
        // createTime then id puts refunds created at the same instant in id order.
        builder.asc("createTime", "id");
        return queryList(builder);
    }

    /** The student's refunds of the course (in the purchase, when given), newest first. */
    @Override
    public List<OrgSignupRefund> getOrgSignupRefundByStudent(Long orgId, Long purchaseId, Long userId, Long courseId) {
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (purchaseId != null) {
            builder.eq("signupPurchaseId", purchaseId);
        }
        builder.eq("userId", userId);
        builder.eq("courseId", courseId);
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    /** How many refunds the course in the purchase has had. */
    @Override
    public int getRefundTime(Long orgId, Long purchaseId, Long courseId) {
        // count(id) is aliased num; queryForObject reads that single value, and a null result
        // counts as 0.
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("orgId", orgId);
        builder.eq("signupPurchaseId", purchaseId);
        builder.eq("courseId", courseId);
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    @Override
    public List<OrgSignupRefund> getByPurcahseIds(Set<Long> purchaseIds) {
        // A null or empty set returns an empty list without running a query.
        if (CollectionUtils.isEmpty(purchaseIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder();
        builder.in("signupPurchaseId", purchaseIds);
        builder.asc("createTime", "id");
        return queryList(builder);
    }

    @Override
    public List<Integer> listIdsByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime,
            Date endTime) {
        // Same filters and order as listByUserId, but window is given "id", so only the id column
        // is selected and read as Integer.
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime, "id");
        builder.eq("orgId", orgId);
        inIfGiven(builder, "classId", classIds);
        eqIfGiven(builder, "userId", userId);
        builder.desc("createTime", "id");
        return queryForList(builder, Integer.class);
    }

    /** The org's refunds in the window, of the classes and the student when given, newest first. */
    @Override
    public List<OrgSignupRefund> listByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime,
            Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime);
        builder.eq("orgId", orgId);
        inIfGiven(builder, "classId", classIds);
        eqIfGiven(builder, "userId", userId);
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    @Override
    public List<Integer> listIdsByClassId(Long orgId, Long classId, Collection<Long> userIds, Date startTime,
            Date endTime) {
        // Id-only twin of listByClassId: same filters and order, selecting just id.
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime, "id");
        builder.eq("orgId", orgId);
        eqIfGiven(builder, "classId", classId);
        inIfGiven(builder, "userId", userIds);
        builder.desc("createTime", "id");
        return queryForList(builder, Integer.class);
    }

    /** The org's refunds in the window, of the class and the students when given, newest first. */
    @Override
    public List<OrgSignupRefund> listByClassId(Long orgId, Long classId, Collection<Long> userIds, Date startTime,
            Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime);
        builder.eq("orgId", orgId);
        eqIfGiven(builder, "classId", classId);
        inIfGiven(builder, "userId", userIds);
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    @Override
    public List<Integer> listIdsByClassIds(Collection<Long> classIds, Date startTime, Date endTime) {
        // Id-only twin of listByClassIds; there is no org condition, so the class ids alone scope
        // the query.
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime, "id");
        builder.in("classId", classIds);
        builder.desc("createTime", "id");
        return queryForList(builder, Integer.class);
    }

    @Override
    public List<OrgSignupRefund> listByClassIds(Collection<Long> classIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime);
        builder.in("classId", classIds);
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    @Override
    public List<OrgSignupRefund> listByOrgId(Long orgId, Collection<Long> classIds, Collection<Long> userIds,
            Date startTime, Date endTime) {
        // Null classIds or userIds leave that dimension unfiltered, and null window bounds are
        // skipped as well.
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime);
        builder.eq("orgId", orgId);
        inIfGiven(builder, "classId", classIds);
        inIfGiven(builder, "userId", userIds);
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    @Override
    public Long sumRefundFeeByOrgId(Long orgId, Date startTime, Date endTime) {
        // sumFee supplies the window and SUM(refundFee); the org condition is the only one added
        // here.
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(startTime, endTime);
        builder.eq("orgId", orgId);
        return sum(builder);
    }

    @Override
    public Long sumRefundFeeByClassId(Long orgId, Long classId) {
        // Both bounds are null, so every refund of the class counts regardless of date.
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(null, null);
        builder.eq("orgId", orgId);
        builder.eq("classId", classId);
        return sum(builder);
    }

    @Override
    public Long sumRefundFeeByUserId(Long orgId, Long userId) {
        // All-time total for one student in the org.
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(null, null);
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        return sum(builder);
    }

    @Override
    public Long sumRefundFeeByClassIds(Collection<Long> classIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(startTime, endTime);
        builder.in("classId", classIds);
        return sum(builder);
    }

    @Override
    public Long sumRefundFeeByUserIds(Long orgId, Collection<Long> userIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(startTime, endTime);
        builder.eq("orgId", orgId);
        builder.in("userId", userIds);
        return sum(builder);
    }

    @Override
    public Long sumRefundFeeByOrgIds(Collection<Long> orgIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(startTime, endTime);
        // One total over all the given orgs together; mapRefundFeeByOrgIds gives per-org totals
        // instead.
        builder.in("orgId", orgIds);
        return sum(builder);
    }

    @Override
    public Map<Long, Long> mapRefundFeeByOrgIds(Collection<Long> orgIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(startTime, endTime);
        builder.in("orgId", orgIds);
        // Orgs with no refund in the window are absent from the map rather than mapped to 0.
        return groupSum(builder, "orgId");
    }

    @Override
    public Map<Long, Long> mapRefundFeeByClassIds(Collection<Long> classIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(startTime, endTime);
        builder.in("classId", classIds);
        return groupSum(builder, "classId");
    }

    @Override
    public Map<Long, Long> mapRefundFeeByUserIds(Long orgId, Collection<Long> userIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = sumFee(startTime, endTime);
        builder.eq("orgId", orgId);
        // Keyed by userId; a student with refunds in several classes gets one combined total.
        builder.in("userId", userIds);
        return groupSum(builder, "userId");
    }

    /**
     * Puts the real class on refunds still marked -1. Each entry is userId_courseId_orgId_classId; a bad
     * entry is logged and skipped.
     */
    @Override
    public void syncRealCourseId(Collection<String> syncDatas) {
        if (CollectionUtils.isEmpty(syncDatas)) {
            return;
        }
        for (String syncData : syncDatas) {
            try {
                // Example: "8_3_2_15" gives userId 8, courseId 3, orgId 2 and classId 15. The
                // parts are read by position, so they must come in exactly this order.
                List<Long> ids = GenericsUtils.stringToNumberList(syncData, "_", Long.class);
                Map<String, Object> params = new HashMap<>();
                params.put("userId", ids.get(0));
                params.put("courseId", ids.get(1));
                params.put("orgId", ids.get(2));
                params.put("classId", ids.get(3));
                // Each entry runs its own update, so entries before a failing one stay applied.
                getNamedJdbcTemplate().update(SYNC_CLASS_SQL, params);
            } catch (Exception e) {
                // An entry with fewer than four parts makes ids.get throw; any such exception is
                // logged here, and the loop goes on to the next entry.
                log.info("can not sync :{} cause by :{} ", syncData, e);
            }
        }
    }

    /** The distinct classes with refunds in the window (of the students when given), paged when page is given. */
    @Override
    public List<Long> pageDistinctClassId(Long orgId, Collection<Long> userIds, Date startTime, Date endTime,
            PageDto page) {
        return pageDistinct("classId", orgId, userIds, startTime, endTime, page);
    }

    /** The distinct students with refunds in the window (of userIds when given), paged when page is given. */
    @Override
    public List<Long> pageDistinctUserId(Long orgId, Collection<Long> userIds, Date startTime, Date endTime,
            PageDto page) {
        // Same query as pageDistinctClassId but grouped on userId, so userIds both filters the
        // rows and supplies the values returned.
        return pageDistinct("userId", orgId, userIds, startTime, endTime, page);
    }

    @Override
    public List<OrgSignupRefund> pageByClassIds(Long orgId, Collection<Long> classIds, Date startTime, Date endTime,
            PageDto pageDto) {
        // Without pageDto every matching refund is returned; with it, the newest-first order
        // decides what each page holds.
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime);
        builder.eq("orgId", orgId);
        inIfGiven(builder, "classId", classIds);
        builder.desc("createTime", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    @Override
    public Integer countByClassIds(Long orgId, Collection<Long> classIds, Date startTime, Date endTime) {
        // Uses the same filters as pageByClassIds, so this total equals the number of rows that
        // paging would go through.
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime);
        builder.count("id", "num");
        builder.eq("orgId", orgId);
        inIfGiven(builder, "classId", classIds);
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    /** Total refund fee ("refundFee") and refund price ("refundPrice") of the org (classes, students when given). */
    @Override
    public Map<String, Long> sumRefundMoney(Long orgId, Collection<Long> classIds, Collection<Long> userIds) {
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder();
        // Both sums sit in one statement with no group by, so the database returns exactly one row
        // even when nothing matches, and get(0) always has a row to read.
        builder.sum("refundFee", "refundFee");
        builder.sum("refundPrice", "refundPrice");
        builder.eq("orgId", orgId);
        inIfGiven(builder, "classId", classIds);
        inIfGiven(builder, "userId", userIds);
        Map<String, Object> row = query2ListMap(builder).get(0);
        Map<String, Long> result = new HashMap<>();
        // A SUM over no rows is NULL and is read here as 0; the driver returns some Number type,
        // hence longValue().
        result.put("refundFee", row.get("refundFee") == null ? 0L : ((Number) row.get("refundFee")).longValue());
        result.put("refundPrice", row.get("refundPrice") == null ? 0L : ((Number) row.get("refundPrice")).longValue());
        return result;
    }

    /** The refunds with these ids, newest first. */
    @Override
    public List<OrgSignupRefund> listOrderByCreateTime(List<Integer> ids) {
        // Avoids an empty in-list: null or empty ids return an empty list.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder();
        builder.in("id", ids);
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    @Override
    public List<OrgSignupRefund> listOrderByUserIds(Long orgId, Collection<Long> userIds) {
        // No extra property, so this returns all refunds of these students in the org.
        return listOrdered(orgId, userIds, null, null);
    }

    @Override
    public List<OrgSignupRefund> listOrderByUserIdAndCourseId(Long orgId, Long userId, Long courseId) {
        // Collections.singleton lets the single-student variants share listOrdered with the
        // multi-student ones.
        return listOrdered(orgId, Collections.singleton(userId), "courseId", courseId);
    }

    @Override
    public List<OrgSignupRefund> listOrderByUserIdAndClassId(Long orgId, Long userId, Long classId) {
        return listOrdered(orgId, Collections.singleton(userId), "classId", classId);
    }

    @Override
    public List<OrgSignupRefund> listOrderByUserIdsAndCourseId(Long orgId, Collection<Long> userIds, Long courseId) {
        return listOrdered(orgId, userIds, "courseId", courseId);
    }

    @Override
    public List<OrgSignupRefund> listOrderByUserIdsAndClassId(Long orgId, Collection<Long> userIds, Long classId) {
        return listOrdered(orgId, userIds, "classId", classId);
    }

    /** The students' refunds in the org (of the course or class given), oldest first. */
    private List<OrgSignupRefund> listOrdered(Long orgId, Collection<Long> userIds, String property, Long value) {
        // Only the multi-student callers can pass an empty set; they get an empty list without a
        // query.
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("userId", userIds);
        // property is null only when called from listOrderByUserIds; the other wrappers pass
        // courseId or classId with its value.
        if (property != null) {
            builder.eq(property, value);
        }
        builder.asc("createTime", "id");
        return queryList(builder);
    }

    private List<Long> pageDistinct(String property, Long orgId, Collection<Long> userIds, Date startTime,
            Date endTime, PageDto page) {
        // window(..., property) selects just the grouped column, and group plus asc on it yield
        // each distinct value once in ascending order, which gives pages a stable order. Example:
        // matching refunds in classes 4, 4 and 9 give [4, 9].
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime, property);
        builder.eq("orgId", orgId);
        inIfGiven(builder, "userId", userIds);
        builder.group(property);
        builder.asc(property);
        if (page != null) {
            builder.setPage(page);
        }
        return queryForList(builder, Long.class);
    }

    private SingleSqlBuilder<OrgSignupRefund> window(Date startTime, Date endTime, String... props) {
        // props go to createSqlBuilder as the columns to select; ge and le make both bounds
        // inclusive, so a refund created exactly at endTime is included.
        SingleSqlBuilder<OrgSignupRefund> builder = createSqlBuilder(props);
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        return builder;
    }

    private SingleSqlBuilder<OrgSignupRefund> sumFee(Date startTime, Date endTime) {
        SingleSqlBuilder<OrgSignupRefund> builder = window(startTime, endTime);
        // The alias refundFee is the name groupSum reads back from each row.
        builder.sum("refundFee", "refundFee");
        return builder;
    }

    /** The summed refund fee, 0 when there is none. */
    private Long sum(SingleSqlBuilder<OrgSignupRefund> builder) {
        // Reads the single aggregate; the null that comes back when no rows match becomes 0.
        Long sum = queryForObject(builder, Long.class);
        return sum == null ? 0L : sum;
    }

    private Map<Long, Long> groupSum(SingleSqlBuilder<OrgSignupRefund> builder, String property) {
        // Adds the grouping column to the selection next to the sum, so each row carries its key.
        // The SQL is rendered from the builder here, so every condition must be set before
        // groupSum is called.
        builder.select(property);
        builder.group(property);
        Map<Long, Long> result = new HashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            // Grouping makes each key appear once, so put never overwrites; the row handler fills
            // the map as rows stream in.
            result.put(rs.getLong(property), rs.getLong("refundFee"));
        });
        return result;
    }

    private static void inIfGiven(SingleSqlBuilder<OrgSignupRefund> builder, String property, Collection<Long> ids) {
        // Null means no filter; an empty collection is still passed to in().
        if (ids != null) {
            builder.in(property, ids);
        }
    }

    private static void eqIfGiven(SingleSqlBuilder<OrgSignupRefund> builder, String property, Long id) {
        // A null id adds no condition.
        if (id != null) {
            builder.eq(property, id);
        }
    }
}
