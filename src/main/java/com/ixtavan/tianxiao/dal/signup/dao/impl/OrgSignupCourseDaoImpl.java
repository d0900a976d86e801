/*
 * Reads and writes rows of the yunying.org_signup_course table, each linking a signup purchase, an
 * organisation course, a user and a class with a status and a delete flag. Most lookups are built
 * with SingleSqlBuilder from the JdbcTemplateDaoSupport base class. Bulk status and sync-counter
 * changes run hand-written named-parameter SQL through getNamedJdbcTemplate. The private
 * setSupplement helper adds the same supplement filters and ordering to several listing and
 * counting queries. selectMaxId and listAllNeedSyncRecordWithRange page through rows whose class
 * id is still -1, and syncRealCourseId writes a real class id into such rows.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupSupplementType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dto.OrgStudentSignupStatistics;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.GenericsUtils;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this as a repository bean; the base class is bound to OrgSignupCourse so
 * createSqlBuilder, queryList, save and update all work on that entity's table.
 */
@Repository
public class OrgSignupCourseDaoImpl extends JdbcTemplateDaoSupport<OrgSignupCourse> implements OrgSignupCourseDao{

    private static final Logger log = LoggerFactory.getLogger(OrgSignupCourseDaoImpl.class);

    /**
     * Passing the entity class lets the base support map property names such as orgCourseId to
     * their columns.
     */
    public OrgSignupCourseDaoImpl() {
        super(OrgSignupCourse.class);
    }

    /**
     * Returns the purchase id column of every row for the given courses, so a purchase with
     * several matching rows appears more than once.
     */
    @Override
    public List<Long> searchPurchaseIdByCourseId(@NonNull Collection<Long> courseIds, Date startTime,
            Date endTime) {
        if(courseIds == null){
            throw new NullPointerException("courseIds");
        }
        // An empty id set returns early, so no IN clause is built without values.
        if(CollectionUtils.isEmpty(courseIds)){
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.select("signupPurchaseId");
        builder.in("orgCourseId", courseIds);
        // Both time bounds are optional and inclusive; a null start or end leaves that side of
        // createTime open.
        if(startTime != null){
            builder.ge("createTime", startTime);
        }
        if(endTime != null){
            builder.le("createTime", endTime);
        }
        return queryForList(builder, Long.class);
    }
    /**
     * Unlike loadByPurchaseId, the ids go through a batch query template, which calls doQuery and
     * returns its results as one list.
     */
    @Override
    public List<OrgSignupCourse> loadByPurchaseIds(@NonNull Collection<Long> purchaseIds, String... queryProps) {
        if(purchaseIds == null){
            throw new NullPointerException("purchaseIds");
        }
        if(CollectionUtils.isEmpty(purchaseIds)){
            return Collections.emptyList();
        }
        BatchQueryTemplate<Long, List<OrgSignupCourse>> queryTemplate = new ListBatchQueryTemplate<Long, OrgSignupCourse>();
        return queryTemplate.batchQuery(purchaseIds, new BatchQueryCallback<Long, List<OrgSignupCourse>>() {

            // Builds one IN query for whichever id collection the template hands it, selecting
            // only queryProps.
            @Override
            public List<OrgSignupCourse> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
                builder.select(queryProps);
                builder.in("signupPurchaseId", querySet);
                return queryList(builder);
            }
        });
    }
    /**
     * Single-id form: one equality query, with no batching.
     */
    @Override
    public List<OrgSignupCourse> loadByPurchaseId(@NonNull Long purchaseId, String... queryProps) {
        if(purchaseId == null){
            throw new NullPointerException("purchaseId");
        }
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.select(queryProps);
        builder.eq("signupPurchaseId", purchaseId);
        return queryList(builder);
    }
    /**
     * No empty or null check here, so the IN clause gets whatever purchaseIds holds; classId is
     * always added as an equality condition.
     */
    @Override
    public List<OrgSignupCourse> listByPurchaseIds(Collection<Long> purchaseIds, Long classId,
            String... queryProps) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.select(queryProps);
        builder.in("signupPurchaseId", purchaseIds);
        builder.eq("classId", classId);
        return queryList(builder);
    }

    /**
     * Chooses the write by id: a positive id means an existing row and is updated; zero or below
     * inserts a new row.
     */
    @Override
    public void saveOrUpdateSignupCourse(@NonNull OrgSignupCourse signupCourse) {
        if(signupCourse == null){
            throw new NullPointerException("signupCourse");
        }
        if (signupCourse.getId() > 0) {
            update(signupCourse);
        } else {
            save(signupCourse);
        }
    }

    /**
     * Updates by orgCourseId instead of primary key, so every row of that course gets the entity's
     * values, not just one row.
     */
    public void updateByCourseId(@NonNull OrgSignupCourse signupCourse) {
        if(signupCourse == null){
            throw new NullPointerException("signupCourse");
        }
        Map<String, Object> updateCondition = Maps.newHashMap();
        updateCondition.put("orgCourseId", signupCourse.getOrgCourseId());
        update(updateCondition, signupCourse);
    }

    @Override
    public void saveSignupCourses(List<OrgSignupCourse> courses) {
        saveAll(courses);
    }

    /**
     * Expects at most one row for the org, course and purchase triple; uniqueResult returns that
     * single row.
     */
    @Override
    public OrgSignupCourse getByCourseId(Long orgId, Long purchaseId, Long courseId) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("orgCourseId", courseId);
        builder.eq("signupPurchaseId", purchaseId);
        return this.uniqueResult(builder);
    }

    /**
     * Only rows not deleted and in the given statuses; classId narrows the result only when it is
     * non-null.
     */
    @Override
    public List<OrgSignupCourse> searchByUserIdsAndClassId(Collection<Long> userIds,Long classId, Long orgId, Collection<Integer> status) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("status", status);
        if(classId!=null){
            builder.eq("classId",classId);
        }
        builder.in("userId", userIds);
        // This method compares isDel with DeleteStatus.NORMAL, while the next two methods use
        // DataStatus.NORMAL for the same column.
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        log.debug("searchByUserIdsAndClassId sql={},params={}", builder.toSql(),
            builder.collectConditionValue());
        return this.queryList(builder);
    }

    /**
     * An empty or null status collection means any status; orgId, courseId and userId are always
     * equality conditions.
     */
    @Override
    public List<OrgSignupCourse> getByCourseIdAndStudentId(Long orgId,Long userId,
            Long courseId, Collection<Integer> status) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("orgCourseId", courseId);
        if (CollectionUtils.isNotEmpty(status)) {
            builder.in("status", status);
        }
        builder.eq("userId", userId);
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        log.debug("getByCourseIdsAndStudentId sql={},params={}", builder.toSql(),
            builder.collectConditionValue());
        return this.queryList(builder);
    }

    /**
     * Like the single-course lookup, but an empty course collection drops the course filter
     * entirely, returning the user's rows for every course in the org.
     */
    @Override
    public List<OrgSignupCourse> getByCourseIdsAndStudentId(Long orgId,Long userId,
            Collection<Long> courseIds, Collection<Integer> status) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("orgCourseId", courseIds);
        }
        if (CollectionUtils.isNotEmpty(status)) {
            builder.in("status", status);
        }
        builder.eq("userId", userId);
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        log.debug("getByCourseIdsAndStudentId sql={},params={}", builder.toSql(),
            builder.collectConditionValue());
        return this.queryList(builder);
    }

    /**
     * Moves one user's rows for one course to a new status and resets sync_lesson_count to 0;
     * returns the number of rows changed.
     */
    @Override
    public int updateStatusByPurchaseId(Long signupPurchaseId, Long orgCourseId, Long userId, Integer status) {
        Preconditions.checkArgument(orgCourseId != null && orgCourseId > 0, "orgCourseId is null!");
        Preconditions.checkArgument(userId != null && userId > 0, "userId is null!");
        // The base statement ends with a space after 1=1, so each appended fragment forms valid
        // SQL without its own leading space.
        StringBuilder sb = new StringBuilder("update yunying.org_signup_course set status = :status,sync_lesson_count=0,update_time=now() where 1=1 ");
        Map<String, Object> params = new HashedMap();
        // A null or zero purchase id widens the update to all of that user's purchases for the
        // course.
        if (signupPurchaseId != null && signupPurchaseId != 0) {
            sb.append(" and signup_purchase_id = :signupPurchaseId ");
            params.put("signupPurchaseId", signupPurchaseId);
        }
        // Rows already at the target status, and rows with status 0 or 1, are left untouched, so
        // calling twice changes nothing the second time.
        sb.append(" and org_course_id = :orgCourseId and user_id = :userId and status != :status and status not in (0,1)");
        params.put("orgCourseId", orgCourseId);
        params.put("userId", userId);
        params.put("status", status);
        int result = this.getNamedJdbcTemplate().update(sb.toString(), params);
        log.debug("updateStatusByPurchaseId sql={},params={}\uff0cresult={}", sb.toString(), params, result);
        return result;
    }

    /**
     * Resets sync_lesson_count to 0 for one user's rows in a class without touching status; the
     * purchase filter is optional as above.
     */
    @Override
    public int resyncLesson(Long signupPurchaseId, Long classId, Long userId) {
        Preconditions.checkArgument(classId != null && classId > 0, "classId is null!");
        Preconditions.checkArgument(userId != null && userId > 0, "userId is null!");
        StringBuilder sb = new StringBuilder("update yunying.org_signup_course set sync_lesson_count=0,update_time=now() where 1=1 ");
        Map<String, Object> params = new HashedMap();
        if (signupPurchaseId != null && signupPurchaseId != 0) {
            // This fragment has no leading space, so it relies on the base string ending in a
            // space.
            sb.append("and signup_purchase_id = :signupPurchaseId");
            params.put("signupPurchaseId", signupPurchaseId);
        }
        sb.append(" and class_id = :classId and user_id = :userId and status not in (0,1)");
        params.put("classId", classId);
        params.put("userId", userId);
        int result = this.getNamedJdbcTemplate().update(sb.toString(), params);
        log.debug("updateStatusByPurchaseId sql={},params={}\uff0cresult={}", sb.toString(), params, result);
        return result;
    }

    /**
     * Sets the status of every row of a purchase, skipping rows already at that status so the
     * returned count is only real changes.
     */
    @Override
    public int updateStatusByPurchaseId(Long signupPurchaseId, Integer status) {
        Preconditions.checkArgument(signupPurchaseId != null && signupPurchaseId > 0, "signupPurchaseId is null!");
        StringBuilder sb = new StringBuilder("update yunying.org_signup_course set status = :status,update_time=now() where signup_purchase_id = :signupPurchaseId and status !=:status");
        Map<String, Object> params = new HashedMap();
        params.put("signupPurchaseId", signupPurchaseId);
        params.put("status", status);
        int result = this.getNamedJdbcTemplate().update(sb.toString(), params);
        log.debug("updateStatusByPurchaseId sql={},params={}\uff0cresult={}", sb.toString(), params, result);
        return result;
    }

    /**
     * Both ids must be positive; the update only touches rows whose lesson_count is still 0, so a
     * second call matches no rows.
     */
    @Override
    public int updateLessonCountByPurchaseId(Long signupPurchaseId, Long orgCourseId) {
        Preconditions.checkArgument(signupPurchaseId != null && signupPurchaseId > 0, "signupPurchaseId is null!");
        Preconditions.checkArgument(orgCourseId != null && orgCourseId > 0, "orgCourseId is null!");
        StringBuilder sb = new StringBuilder("update yunying.org_signup_course set lesson_count = count,update_time=now() where signup_purchase_id = :signupPurchaseId and org_course_id =:orgCourseId and lesson_count =0 ");
        Map<String, Object> params = new HashedMap();
        params.put("signupPurchaseId", signupPurchaseId);
        params.put("orgCourseId",orgCourseId);
        int result = this.getNamedJdbcTemplate().update(sb.toString(), params);
        log.info("updateStatusByPurchaseId sql={},params={}\uff0cresult={}", sb.toString(), params, result);
        return result;
    }

    /**
     * Soft delete: every row of the purchase is marked is_del=1 and given status 1 in one
     * statement; nothing is removed, and the row count is not returned.
     */
    @Override
    public void delSignupCourseByPurchaseId(Long signupPurchaseId) {
        Preconditions.checkArgument(signupPurchaseId != null && signupPurchaseId > 0, "signupPurchaseId is null!");
        StringBuilder sb = new StringBuilder("update yunying.org_signup_course set status = 1,is_del=1,update_time=now() where signup_purchase_id = :signupPurchaseId ");
        Map<String, Object> params = new HashedMap();
        params.put("signupPurchaseId", signupPurchaseId);
        this.getNamedJdbcTemplate().update(sb.toString(), params);
    }

    /**
     * Lists paid, undeleted rows of an org, optionally narrowed to classes and users, with
     * supplement filtering and optional paging.
     */
    @Override
    public List<OrgSignupCourse> getByCourseIdsAndStudentIds(
            Collection<Long> delUserIds,Long orgId,Collection<Long> classIds,
            Collection<Long> userIds, Integer supplement, PageDto pageDto, String... props) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.in("classId", classIds);
        }

        // With explicit users, the excluded users are removed from the caller's collection in
        // place; the caller sees that change, and the collection must allow removal.
        if (CollectionUtils.isNotEmpty(userIds)) {
            if (CollectionUtils.isNotEmpty(delUserIds)){
                userIds.removeAll(delUserIds);
            }
            // If every requested user was excluded, the query would have no users left, so an
            // empty list is returned without querying.
            if (CollectionUtils.isNotEmpty(userIds)){
                builder.in("userId", userIds);
            }else {
                return Collections.EMPTY_LIST;
            }
        }else if(CollectionUtils.isNotEmpty(delUserIds)){
            builder.notin("userId", delUserIds);
        }
        setSupplement(supplement, builder);
        builder.in("status", SignupCourseStatus.PAY_SUCCESS);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        if (null != pageDto) {
            builder.setPage(pageDto);
        }
        log.debug("sql:{}, params:{}", builder.toSql(), builder.collectConditionValue());
        List<OrgSignupCourse> result = queryList(builder);
        // The supplement code is copied onto every returned row, so callers can read which filter
        // produced it.
        for (OrgSignupCourse signupCourse : result) {
            signupCourse.setSupplement(supplement);
        }
        return result;
    }

    /**
     * All three collections must be non-empty, otherwise an empty mutable list is returned without
     * querying; no status or delete filter is applied.
     */
    @Override
    public List<OrgSignupCourse> getByCourseIdsAndStudentIds(Collection<Long> orgIds,
        Collection<Long> courseIds, Collection<Long> userIds, String... props) {

        if (CollectionUtils.isEmpty(orgIds) || CollectionUtils.isEmpty(courseIds) ||  CollectionUtils.isEmpty(userIds)){
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder(props);
        builder.in("orgId", orgIds);
        builder.in("orgCourseId", courseIds);
        builder.in("userId", userIds);
        return queryList(builder);
    }

    /**
     * Finds the user's other purchases of the same course that are still in an in-class status, by
     * excluding the given purchase id.
     */
    @Override
    public List<OrgSignupCourse> getLeftQuitClassSignupCourse(Long orgId, Long orgCourseId, Long userId,
                                                              Long signPurchaseId, String... props) {


        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        builder.eq("orgCourseId", orgCourseId);
        builder.eq("userId", userId);
        builder.ne("signupPurchaseId", signPurchaseId);
        builder.in("status", SignupCourseStatus.inClassStatus);
        return queryList(builder);
    }

    /**
     * A null or zero purchase id means all of the user's in-class rows for the course; otherwise
     * only that purchase.
     */
    @Override
    public List<OrgSignupCourse> listSignupCourseByCourse(Long orgId, Long signupPurchaseId, Long orgCourseId, Long userId, String... props) {

        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        builder.eq("orgCourseId", orgCourseId);
        builder.eq("userId", userId);
        if (signupPurchaseId != null && signupPurchaseId != 0) {
            builder.eq("signupPurchaseId", signupPurchaseId);
        }
        builder.in("status", SignupCourseStatus.inClassStatus);
        return queryList(builder);

    }

    /**
     * The map is used as a set of course ids: every key shares one placeholder value, and
     * duplicate course ids collapse into one key.
     */
    @Override
    public Map<Long, Object> getSignupedCourseIdsByStudentId(Long orgId, Long userId) {
        final Object object=new Object();
        Map<Long, Object> result = Maps.newHashMap();
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder("orgCourseId");
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        List<Long> list = queryForList(builder, Long.class);
        // No rows yields Collections.emptyMap(), which cannot be modified, while a non-empty
        // result is a mutable HashMap.
        if(CollectionUtils.isEmpty(list)){
            return Collections.emptyMap();
        }
        for (Long l : list) {
            result.put(l, object);
        }
        return result;
    }

    /**
     * Same set-like map as above but keyed by user, and limited to rows in an in-class status.
     */
    @Override
    public Map<Long, Object> getSignupedUserIdsByCourseId(Long orgId, Long courseId) {
        final Object object=new Object();
        Map<Long, Object> result = Maps.newHashMap();
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder("userId");
        builder.eq("orgId", orgId);
        builder.eq("orgCourseId", courseId);
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        builder.in("status", SignupCourseStatus.inClassStatus);
        List<Long> list = queryForList(builder, Long.class);
        if(CollectionUtils.isEmpty(list)){
            return Collections.emptyMap();
        }
        for (Long l : list) {
            result.put(l, object);
        }
        return result;
    }

    /**
     * Each of ids, courseIds and userIds narrows the query only when non-empty; org and
     * not-deleted are always required.
     */
    @Override
    public List<OrgSignupCourse> getByCourseIdsAndStudentIds(Long orgId,Collection<Integer> ids,
        Collection<Long> courseIds, Collection<Long> userIds, String... props) {

        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder(props);
        if (CollectionUtils.isNotEmpty(ids)) {
            builder.in("id", ids);
        }
        builder.eq("orgId", orgId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("orgCourseId", courseIds);
        }
        if (CollectionUtils.isNotEmpty(userIds)){
            builder.in("userId", userIds);
        }
        return queryList(builder);
    }

    /**
     * Counts paid, undeleted rows per class. For example, classes 7 and 8 with 3 and 5 matching
     * rows give {7=3, 8=5}; classes with no rows are absent from the map.
     */
    @Override
    public Map<Long, Integer> getCourseStudentCountMap(Collection<Long> delUserIds, Long orgId, List<Long> classId, Integer supplement){
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder("classId");
        builder.eq("orgId", orgId);
        // An empty class list returns before any query, since a grouped count over no classes has
        // nothing to report.
        if (CollectionUtils.isEmpty(classId)){
            return Maps.newHashMap();
        }
        builder.in("classId", classId);
        if(CollectionUtils.isNotEmpty(delUserIds)){
            builder.notin("userId", delUserIds);
        }
        setSupplement(supplement, builder);

        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.in("status", SignupCourseStatus.PAY_SUCCESS);

        // The count goes into the entity's count property, which the value function below reads
        // back per class.
        builder.count("id", "count");

        builder.groupByNames("classId");
        return CollectorUtil.collectMap(queryList(builder), new Function<OrgSignupCourse, Long>() {
            @Override
            public Long apply(OrgSignupCourse input) {
                return input.getClassId();
            }
        }, new Function<OrgSignupCourse, Integer>() {
            @Override
            public Integer apply(OrgSignupCourse input) {
                return input.getCount();
            }
        });
    }


    /**
     * Returns, for each given user, whether an undeleted row with chargeUnit above -1 exists in
     * the org (and in the given courses, if any).
     */
    @Override
    public Map<Long, Boolean> canShowTotalCount(Long orgId,Collection<Long> userIds, Collection<Long> courseIds){
        if (GenericsUtils.isNullOrEmpty(userIds)){
            return GenericsUtils.emptyMap();
        }
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder("id");
        builder.eq("orgId",orgId);
        builder.in("userId", userIds);
        if (GenericsUtils.notNullAndEmpty(courseIds)){
            builder.in("orgCourseId", courseIds);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.gt("chargeUnit",-1);


        builder.count("id", "sqlCount");

        // Grouping by user and course gives one count per pair; the rows are then keyed by userId
        // alone.
        builder.groupByNames("userId","orgCourseId");
        List<OrgSignupCourse> queryList = queryList(builder);
        queryList = GenericsUtils.isNullOrEmpty(queryList) ? GenericsUtils.emptyList() : queryList;
        Map<Long, OrgSignupCourse> orgSignupCourseMap = GenericsUtils.toFieldMap(queryList, "userId");
        Map<Long,Boolean> retMap = Maps.newHashMap();
        // Every input user gets an entry: true only when a row was found for them with a positive
        // count, false otherwise.
        for (Long userId : userIds){
           OrgSignupCourse signupCourse = orgSignupCourseMap.get(userId);
           retMap.put(userId, signupCourse!=null && signupCourse.getSqlCount() !=null && signupCourse.getSqlCount()>0);
        }
        return retMap;
    }

    /**
     * Aggregates money and lesson data per user and course with raw SQL, since the IF expressions
     * inside SUM and COUNT go beyond the builder's plain count and group.
     */
    @Override
    public List<OrgStudentSignupStatistics> findAllOrgStudentSignupStatistics(Long orgId, Collection<Long> userIds,Collection<Long>
            courseIds){
        log.info("userIds are :{} " ,userIds);
        if(GenericsUtils.isNullOrEmpty(userIds)){
            return GenericsUtils.emptyList();
        }
        // The course filter is spliced in only when course ids are given, and its parameter is
        // added alongside.
        String courseIdsCondition="";
        Map<String,Object> paramMap = Maps.newHashMap();
        if(GenericsUtils.notNullAndEmpty(courseIds)){
            courseIdsCondition=" and org_course_id in(:orgCourseIds) ";
            paramMap.put("orgCourseIds",courseIds);
        }
        // payMoney adds pay_price and student_pay_price for rows in statuses 2 to 6;
        // chargeUnitStatus counts rows in statuses 2 to 5 whose lesson_count is 0.
        String sql="select "
                + "user_id as userId,"
                + "org_course_id as courseId,  "
                + "sum(if(status in(2,3,4,5,6),lesson_count,0)) as buyCount, "
                + "sum(if(status in(2,3,4,5,6),pay_price + student_pay_price,0)) as payMoney,"
                + "count(if(status in(2,3,4,5) and lesson_count=0,1,null)) as chargeUnitStatus  "
                + "from yunying.org_signup_course "
                + "where status in(:status) and org_Id=:orgId and user_id in(:userIds) "+courseIdsCondition+" and is_del=:isDel  "
                + "group by user_id,org_course_id  ";
        paramMap.put("userIds",userIds);
        paramMap.put("orgId",orgId);
        paramMap.put("isDel",DeleteStatus.NORMAL.getValue());
        // The WHERE clause accepts these six status codes; the IF conditions inside the sums then
        // decide which of those rows contribute.
        paramMap.put("status",Arrays.asList(SignupCourseStatus.HAS_PAY.getCode(),SignupCourseStatus.INIT.getCode(),
                SignupCourseStatus.IMPORT.getCode(), SignupCourseStatus.HAS_ADD.getCode(),
                SignupCourseStatus.QUIT_PURCHASE.getCode(),SignupCourseStatus.QUIT_CLASS.getCode()));
        log.info("sql is :{} and paramMap is :{} " ,sql, paramMap);
        // The extractor appends into this outer list and returns null, so the list, not the
        // query's return value, carries the result.
        List<OrgStudentSignupStatistics> queryForList = Lists.newArrayList();
        try {
            getNamedJdbcTemplate().query(sql, paramMap, new ResultSetExtractor<OrgStudentSignupStatistics>() {
                
                @Override
                public OrgStudentSignupStatistics extractData(ResultSet rs) throws SQLException, DataAccessException {
                    while (rs.next()) {
                        OrgStudentSignupStatistics os= createOrgStudentSignupStatistics(rs);
                        if(os!=null) {
                            queryForList.add(os);
                        }
                    } 
                    return null;
                }

                // If reading a column throws SQLException it is logged, and the partly filled
                // object is still returned and added.
                private OrgStudentSignupStatistics createOrgStudentSignupStatistics(ResultSet rs) {
                    OrgStudentSignupStatistics os=null;
                    try {
                        os=new OrgStudentSignupStatistics();
                        os.setPayMoney(rs.getLong("payMoney"));
                        os.setCourseId(rs.getLong("courseId"));
                        os.setUserId(rs.getLong("userId"));
                        os.setChargeUnitStatus(rs.getLong("chargeUnitStatus"));
                    } catch (SQLException e) {
                        log.error("exception is :{} " ,e);
                    }
                    return os;
                }
            });
        } catch (Exception e) {
            log.error("exception :{} " ,e);
            throw e;
        }
        return queryForList;
    }

    /**
     * Keys the user's rows by class, leaving out rows whose class id is -1; when a class has
     * several rows, the last one read replaces earlier ones.
     */
    @Override
    public Map<Long, OrgSignupCourse> mapKeyClassId(Long orgId, Long userId) {
        Map<Long, OrgSignupCourse> result=new HashMap<>();
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.gt("classId", -1);

        List<OrgSignupCourse> list = queryList(builder);
        if (CollectionUtils.isNotEmpty(list)){
            for (OrgSignupCourse obj : list){
                result.put(obj.getClassId(), obj);
            }
        }
        return result;
    }
    /**
     * Keys a class's rows by user with no status or delete filter; a user with several rows keeps
     * only the last one read.
     */
    @Override
    public Map<Long, OrgSignupCourse> mapKeyUserId(Long orgId, Long classId) {
        Map<Long, OrgSignupCourse> result=new HashMap<>();

        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("classId", classId);

        List<OrgSignupCourse> list = queryList(builder);
        if (CollectionUtils.isNotEmpty(list)) {
            for (OrgSignupCourse obj : list) {
                result.put(obj.getUserId(), obj);
            }
        }
        return result;
    }

    /**
     * A null classIds skips the class filter, but the classId > -1 condition still excludes rows
     * without a real class.
     */
    @Override
    public List<OrgSignupCourse> listByUserId(Long orgId, Collection<Long> classIds, Long userId){
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.gt("classId", -1);
        if (classIds != null){
            builder.in("classId", classIds);
        }
        if (userId != null){
            builder.eq("userId", userId);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.in("status", SignupCourseStatus.PAY_SUCCESS);
        return queryList(builder);
    }

    /**
     * A null userIds skips the user filter, and an empty status list means any status.
     */
    @Override
    public List<OrgSignupCourse> listByClassId(Long orgId, Long classId, Collection<Long> userIds,
                                               List<Integer> status){
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.gt("classId", -1);
        if (classId!=null) {
            builder.eq("classId", classId);
        }
        if (userIds!=null) {
            builder.in("userId", userIds);
        }
        if (CollectionUtils.isNotEmpty(status)) {
            builder.in("status", status);
        }
        return queryList(builder);
    }

    /**
     * Returns one page of distinct class ids, newest id first, and stores the total number of
     * distinct classes in pageDto.
     */
    @Override
    public List<Long> getClassIds(Collection<Long> delUserIds, Collection<Long> notInCourseIds,
            Long orgId,Collection<Long> courseNameClassIds,
            Integer supplement, PageDto pageDto) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder("classId");
        builder.eq("orgId", orgId);
        // Classes matched by course name, minus the excluded ones
        if(CollectionUtils.isNotEmpty(courseNameClassIds)){
            // Excluded ids are removed from the caller's courseNameClassIds in place, and only the
            // remaining ids go into the IN clause.
            if(CollectionUtils.isNotEmpty(notInCourseIds)) {
                courseNameClassIds.removeAll(notInCourseIds);
            }
            builder.in("classId", courseNameClassIds);
        }else if(CollectionUtils.isNotEmpty(notInCourseIds)){
            builder.notin("classId", notInCourseIds);
        }
        if (CollectionUtils.isNotEmpty(delUserIds)) {
            builder.notin("userId", delUserIds);
        }
        setSupplement(supplement, builder);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.in("status", SignupCourseStatus.PAY_SUCCESS);
        builder.group("classId");
        builder.desc("classId");

        // The total is counted by wrapping the grouped query as a subquery before paging is set.
        // For example, 3 matching classes give count 3 even when the page size is 2.
        Integer count = getNamedJdbcTemplate().queryForObject("select count(1) from (" + builder.toSql() + ") as a", builder
            .collectConditionValue(), Integer.class);

        builder.setPage(pageDto);
        // Lists.transform returns a lazy view, so getClassId runs each time an element is read,
        // not once up front.
        List<Long> result = Lists.transform(queryList(builder), new Function<OrgSignupCourse, Long>() {
            @Override
            public Long apply(OrgSignupCourse input) {
                return input.getClassId();
            }
        });
        pageDto.setCount(count);
        return result;
    }

    /**
     * Adds filters and ordering for a supplement code; a null code or ALL adds nothing, and an
     * unknown code also adds nothing.
     */
    private void setSupplement(Integer supplement, SingleSqlBuilder<OrgSignupCourse> builder) {
        if (null != supplement && SignupSupplementType.ALL.getCode()!=supplement) {
            // OLD: lesson count equal to Flag.FALSE and cascade id equal to Flag.NULL, newest
            // created first.
            if (supplement == SignupSupplementType.OLD.getCode()) {
                builder.eq("lessonCount", Flag.FALSE.getInt());
                builder.eq("kexiaoCascadeId",Flag.NULL.getInt());
                builder.desc("createTime");
            } else if(supplement ==SignupSupplementType.OLD_FIXED.getCode()) {
                builder.gt("lessonCount", Flag.FALSE.getInt());
                builder.gt("kexiaoCascadeId", Flag.NULL.getInt());
                builder.desc("kexiaoTime");
            }else if(supplement==SignupSupplementType.NEW.getCode()) {
                builder.gt("lessonCount", Flag.FALSE.getInt());
                builder.eq("kexiaoCascadeId",Flag.NULL.getInt());
                builder.desc("createTime");
            }else if(supplement ==SignupSupplementType.NOT_NEW.getCode()) {
                builder.or(Expressions.eq("lessonCount",Flag.FALSE.getInt()),Expressions.gt("kexiaoCascadeId", Flag.NULL.getInt()));
                builder.desc("createTime");
            }
        }
    }

    /**
     * Only rows still holding class_id -1 are updated, so rerunning a sync never overwrites a
     * class id that is already set.
     */
    private static final String syncUpdateSql ="update yunying.org_signup_course set class_id = :classId where "
            + "class_id = -1 and org_id = :orgId and user_id =:userId and org_course_id = :courseId";

    /**
     * Each entry holds four underscore-separated numbers in the order userId, courseId, orgId,
     * classId. For example "10_20_30_40" sets class 40 on user 10's rows for course 20 in org 30.
     */
    @Override
    public void syncRealCourseId(Collection<String> syncDatas) {
        if (GenericsUtils.isNullOrEmpty(syncDatas)) {
            return;
        }

        // One parameter map is reused across entries; all four keys are overwritten every time, so
        // no value carries over from the previous entry.
        Map<String,Object> paramMap = Maps.newHashMap();
        for (String syncDataStr : syncDatas) {
            log.info("syncData is :{} ", syncDataStr);
            List<Long> stringToNumber =
                    GenericsUtils.stringToNumberList(syncDataStr, "_", Long.class);
            Long userId = stringToNumber.get(0);
            Long courseId = stringToNumber.get(1);
            Long orgId = stringToNumber.get(2);
            Long classId = stringToNumber.get(3);

            paramMap.put("userId", userId);
            paramMap.put("courseId", courseId);
            paramMap.put("orgId", orgId);
            paramMap.put("classId", classId);
            // A failure on one entry is logged and the loop moves on, so one bad entry does not
            // stop the rest.
            try {
                getNamedJdbcTemplate().update(syncUpdateSql,paramMap);
            } catch (Exception e) {
                log.info("can not sync :{} cause by :{} ", syncDataStr, e);
            }
            log.info("update org_signup_refund with sql:{} and paramMap: {}", syncUpdateSql, paramMap);
        }
    }

    /**
     * Only rows last updated more than five minutes ago are returned, newest update first, and at
     * most maxSize of them.
     */
    @Override
    public List<OrgSignupCourse> getCousePurchaseListByMinId(final Long minId, final Date lastDate, final int maxSize,
            List<Integer> notStatus,String... queryProps) {
        Preconditions.checkArgument(maxSize > 0, "maxSize is illegal");
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder(queryProps);
        builder.le("updateTime", DateUtil.getDiffDateTime(new Date(), -5,Calendar.MINUTE));
        // A non-zero minId takes precedence and pages by id; otherwise lastDate pages by update
        // time, and with neither the call is rejected.
        if (minId != null && minId != 0) {
            builder.gt("id", minId);
        } else if (lastDate != null) {
            builder.gt("updateTime", lastDate);
        } else {
            throw new IllegalArgumentException("must have minId or lastDate");
        }
        // Rows are kept when their status is in the given list.
        builder.in("status", notStatus);
        builder.desc("updateTime");
        builder.setMaxSize(maxSize);
        return this.queryList(builder);
    }

    /**
     * Requires a course id and a non-zero user id; returns the matching undeleted rows themselves,
     * and no summing happens in this query.
     */
    @Override
    public List<OrgSignupCourse> sumAllLessonCount(Long orgId, Long orgCourseId, Long userId,
            List<Integer> status, String... queryProps) {
        Preconditions.checkArgument(orgCourseId != null && userId != null && userId != 0, "orgCourseId userId is null!");
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("orgCourseId", orgCourseId);
        builder.eq("userId", userId);
        builder.in("status", status);
        builder.eq("isDel", DataStatus.NORMAL.getValue());
        return this.queryList(builder);
    }

	/**
	 * Counts undeleted rows of a course; an empty status collection counts every status, and a
	 * null count from the query becomes 0.
	 */
	@Override
	public int getSignupCourseCount(Long orgId, Long courseId, Collection<Integer> statusArr) {
		SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
		builder.count("id");
		builder.eq("orgId", orgId);
		builder.eq("orgCourseId", courseId);
		builder.eq("isDel", DeleteStatus.NORMAL.getValue());
		if(CollectionUtils.isNotEmpty(statusArr)) {
			builder.in("status", statusArr);
		}
		Integer count =  this.queryForObject(builder, Integer.class);
		return count == null ? 0 : count;
	}

    /**
     * Scans the id range firstId exclusive to lastId inclusive for rows with class_id -1,
     * ascending, up to 5000 rows. For example (0, 10000] with 8000 matches returns the first 5000.
     */
    @Override
    public List<OrgSignupCourse> listAllNeedSyncRecordWithRange(int firstId, int lastId) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder("id", "orgId",
                "orgCourseId", "userId");
        builder.gt("id", firstId);
        builder.le("id", lastId);
        builder.eq("classId", -1);
        builder.asc("id");
        builder.setMaxSize(5000);
        log.info("sql is:{} ,lastRecordId {} and firstId :{} and lastId:{} ", builder.toSql(), firstId, lastId);
        List<OrgSignupCourse> retList =queryList(builder);
        log.info("retList's size is{}", retList.size());
        return retList;
    }

    /**
     * Returns the largest id, or 0 when the table is empty and the query yields null; useful as
     * the upper bound for the range scan above.
     */
    @Override
    public int selectMaxId() {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder();
        builder.max("id");
        Integer maxId = queryForObject(builder, Integer.class);
        return maxId == null ? 0 : maxId;
    }

    /**
     * Resets sync_lesson_count to 0 for every row of the given purchases in one statement; the
     * list must be non-empty.
     */
    @Override
    public int reSyncLessonCount(List<Long> purchaseIds) {
        Preconditions.checkArgument(purchaseIds != null && purchaseIds.size() > 0, "purchaseIds is null!");
        StringBuilder sb = new StringBuilder("update yunying.org_signup_course set sync_lesson_count = 0 where signup_purchase_id in (:purchaseIds)");
        Map<String, Object> params = new HashedMap();
        params.put("purchaseIds", purchaseIds);
        int result = this.getNamedJdbcTemplate().update(sb.toString(), params);
        log.info("updateStatusByPurchaseId sql={},params={}\uff0cresult={}", sb.toString(), params, result);
        return result;
    }

    /**
     * Grouping by course makes each matching course id appear once, with the optional page applied
     * to that distinct list.
     */
    @Override
    public List<Long> getCourseIds(Collection<Long> notInCourseIds, Long orgId, Collection<Long> courseIds,
            Integer supplement, PageDto page) {
        SingleSqlBuilder<OrgSignupCourse> builder = createSqlBuilder("orgCourseId");
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("orgCourseId", courseIds);
        }
        if (CollectionUtils.isNotEmpty(notInCourseIds)) {
            builder.notin("orgCourseId", notInCourseIds);
        }
        setSupplement(supplement, builder);
        builder.in("status", SignupCourseStatus.PAY_SUCCESS);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.group("orgCourseId");
        if (page != null) {
            builder.setPage(page);
        }
        return queryForList(builder, Long.class);
    }
}
