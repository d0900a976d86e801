/*
 * Reads and writes student kexiao records in the yunying.tx_org_student_kexiao table using
 * Spring's named-parameter JDBC template from JdbcTemplateDaoSupport. Some methods use the
 * SingleSqlBuilder criteria builder and others build SQL strings by hand. Most lookups add a
 * condition only for an argument that is given, so a null or empty argument widens the query
 * rather than narrowing it. Aggregate methods sum amount and lesson_duration (minutes) and fold
 * the grouped rows into maps or DTOs inside row callbacks, collecting into a final local instead
 * of using the mapper's return value. The class declares no state besides its logger.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dto.ChargeUnitStatisticDto;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dto.KexiaoStatisticss;
import com.ixtavan.tianxiao.dal.org.dto.KexiaoSumDto;
import com.ixtavan.tianxiao.dal.org.dto.StudentCourseKexiaoDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseKexiao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentKexiaoRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.stereotype.Repository;

/**
 * The OrgStudentKexiaoRecord type argument is the entity that createSqlBuilder, queryList and
 * queryForObject work with in the builder-based methods below.
 */
@Repository
public class OrgStudentKexiaoRecordDaoImpl extends JdbcTemplateDaoSupport<OrgStudentKexiaoRecord> implements
        OrgStudentKexiaoRecordDao {

    private static final Logger log = LoggerFactory.getLogger(OrgStudentKexiaoRecordDaoImpl.class);

    /**
     * Counts the non-deleted kexiao rows per course for one student in one org, returning course
     * id to row count; courses with no rows are absent from the map rather than mapped to zero.
     */
    @Override
    public Map<Long, Integer> getFinishCount(Long orgId, Collection<Long> courseIds, Long studentId) {
        // A null orgId fails at once with IllegalArgumentException from Guava's checkArgument,
        // before any SQL is built.
        Preconditions.checkArgument(orgId != null, "orgId is null!");

        // An empty or null course collection returns a fresh empty map without touching the
        // database, so the IN clause below is never bound to an empty list.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }

        Map<String, Object> params = Maps.newHashMap();

        StringBuilder sb = new StringBuilder();
        sb.append("select course_id,count(id) as finished ");
        sb.append("from yunying.tx_org_student_kexiao ");
        // This query filters del_status with the literal 0, while the other methods bind
        // DeleteStatus.NORMAL.getValue().
        sb.append("where org_id=:orgId AND student_id=:userId and course_id in(:courseId) and del_status = 0 ");
        sb.append("group by course_id ");

        params.put("orgId", orgId);
        // The studentId argument is bound under the name userId but is compared against the
        // student_id column, not user_id.
        params.put("userId", studentId);
        params.put("courseId", courseIds);

        final Map<Long, Integer> result = Maps.newHashMap();

        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // With GROUP BY course_id each course appears once, so put never overwrites; for
                // example courseIds {5, 7} with three matching rows for 5 and none for 7 gives
                // {5=3}.
                result.put(rs.getLong("course_id"), rs.getInt("finished"));

            }
        });

        return result;
    }

    /**
     * Totals the count, minutes and amount of a user's kexiao rows in one course whose signup
     * lesson maps to a signup course with a status in the given list, optionally limited to one
     * signup course.
     */
    @Override
    public StudentCourseKexiaoDocument finishCountMoney(Long orgId, Long courseId, Long userId, Long signupCourseId,
            List<Integer> status) {
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        Preconditions.checkArgument(courseId != null, "courseId is null!");
        final Map<String, Object> params = Maps.newHashMap();
        params.put("courseId", courseId);
        params.put("userId", userId);
        params.put("status", status);
        StringBuilder sb = new StringBuilder();
        // With no GROUP BY the outer aggregate always yields exactly one row, and ifNull turns the
        // sums into 0 when nothing matches, so the result is filled even for a user with no
        // records.
        sb.append("select count(1) finishCount,ifNull(sum(ss.lesson_duration),0) finishTime,ifNull(sum(ss.amount),0) finishMoney ");
        // Both branches build the same subquery joining signup-course lessons to kexiao rows on
        // lesson and user; only the signup-course branch adds the signup_course_id condition and
        // its parameter.
        if (signupCourseId != null) {
            sb.append(" from (select scl.signup_course_id,scl.lesson_duration,skx.amount from yunying.tx_signup_course_lesson scl right join");
            sb.append(" yunying.tx_org_student_kexiao skx on scl.lesson_id=skx.lesson_id and  scl.user_id=skx.user_id where scl.course_id = :courseId and scl.user_id =:userId and scl.signup_course_id= :signupCourseId");
            params.put("signupCourseId", signupCourseId);
        } else {
            sb.append(" from (select scl.signup_course_id,scl.lesson_duration,skx.amount from yunying.tx_signup_course_lesson scl right join");
            sb.append(" yunying.tx_org_student_kexiao skx on scl.lesson_id=skx.lesson_id and  scl.user_id=skx.user_id where scl.course_id = :courseId and scl.user_id =:userId ");
        }

        // Closes the subquery after dropping lessons whose signup_course_id is -1, then keeps rows
        // whose signup course status is in :status.
        sb.append(" and scl.signup_course_id!=-1) ss left join yunying.org_signup_course sc on ss.signup_course_id= sc.id where sc.status in (:status)");
        final StudentCourseKexiaoDocument result = new StudentCourseKexiaoDocument();
        // The callback runs once for the single aggregate row and copies its three columns into
        // the result object created above.
        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.setFinishCount(rs.getLong("finishCount"));
                result.setFinishMoney(rs.getLong("finishMoney"));
                result.setFinishTime(rs.getLong("finishTime"));
            }
        });

        // Logs the result together with the final SQL and parameter map at debug level.
        log.debug("StudentCourseKexiaoDocument finishCountMoney={},sql={},params={}", result, sb.toString(), params);
        return result;

    }

    /**
     * Loads records of one org, narrowed by course ids and student ids only when those collections
     * are non-empty; props selects which properties the builder reads.
     */
    @Override
    public List<OrgStudentKexiaoRecord> getByCourseIdsAndStudentIds(Long orgId, Collection<Long> courseIds,
            Collection<Long> studentIds, String... props) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder(props);
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("courseId", courseIds);
        }
        if (CollectionUtils.isNotEmpty(studentIds)) {
            builder.in("studentId", studentIds);
        }
        return this.queryList(builder);
    }

    /**
     * Loads records of one org, filtering the classId property with the classIds collection and
     * userId with userIds, each only when non-empty.
     */
    @Override
    public List<OrgStudentKexiaoRecord> getByCourseIdsAndUserIds(Long orgId, Collection<Long> classIds,
            Collection<Long> userIds, String... props) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder(props);
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.in("classId", classIds);
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.in("userId", userIds);
        }
        return this.queryList(builder);
    }

    /**
     * Inserts all records in one JDBC batch; the id column is not in the list, and every
     * placeholder name must match a bean property of OrgStudentKexiaoRecord.
     */
    @Override
    public void batchInsertRecords(Collection<OrgStudentKexiaoRecord> records) {
        // The sixteen columns here and the sixteen placeholders below must stay in the same order,
        // since each column takes the value at its position in the VALUES list.
        String fields =
                "user_id,course_id,class_id,lesson_id,student_lesson_id,org_id,amount,lesson_duration,charge_unit,"
                        + "lesson_type,del_status,mark_time,start_time,create_time,update_time,kexiao_duration";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("insert into yunying.tx_org_student_kexiao(").append(fields)
                .append(") values(:userId,:courseId,:classId,:lessonId,:studentLessonId,:orgId,:amount,:lessonDuration,:chargeUnit,:lessonType"
                        + ",:delStatus,:markTime,:startTime,:createTime,:updateTime,:kexiaoDuration)");
        // createBatch wraps each record as a bean property source, so :userId is read from the
        // record's userId property and so on for every placeholder.
        SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(records.toArray());
        this.getNamedJdbcTemplate().batchUpdate(sqlBuilder.toString(), batch);
    }

    /**
     * Loads records of one org by student lesson id, matched against studentLessonId; an empty id
     * collection drops that filter and returns every record of the org.
     */
    @Override
    public List<OrgStudentKexiaoRecord> getByStuLessonIds(Long orgId, Collection<Long> lessonIds, String... props) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder(props);
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("studentLessonId", lessonIds);
        }
        return this.queryList(builder);
    }

    /**
     * Sums, per user and course, the money of lesson_type 1 rows and the minutes of all
     * non-deleted rows in one org for the given users, optionally limited to some courses.
     */
    @Override
    public List<KexiaoStatisticss> findKexiaoStatistics(Long orgId, Collection<Long> userIds, Collection<Long> courseIds) {
        // No users means no query and an empty list, which also keeps the IN (:userIds) clause
        // from being bound to an empty collection.
        if (GenericsUtils.isNullOrEmpty(userIds)) {
            return GenericsUtils.emptyList();
        }
        Map<String, Object> paramMap = Maps.newHashMap();
        String courseCondition = "";
        // The course condition is spliced in as a fixed string, and its parameter is added only
        // when it is used.
        if (GenericsUtils.notNullAndEmpty(courseIds)) {
            courseCondition = " and course_id in(:courseIds) ";
            paramMap.put("courseIds", courseIds);
        }

        // Money counts only lesson_type 1 while time counts every type; for example rows (type 1,
        // 100, 60 min) and (type 2, 50, 30 min) for one user and course give kexiaoMoney 100 and
        // kexiaoTime 90.
        String sql = "select user_id as userId ,course_id as courseId,sum(if(lesson_type=1,amount,0)) as kexiaoMoney,"
                + "sum(lesson_duration) as kexiaoTime " + "from yunying.tx_org_student_kexiao "
                + "where org_id = :orgId and user_id in(:userIds) and del_status =:delStatus " + courseCondition
                + " group by user_id,course_id";

        paramMap.put("userIds", userIds);
        paramMap.put("delStatus", DeleteStatus.NORMAL.getValue());
        paramMap.put("orgId", orgId);
        log.info("sql is :{} and paramMap is :{} ", sql, paramMap);
        final List<KexiaoStatisticss> retList = Lists.newArrayList();
        // The extractor walks the result set itself and returns null; the rows are collected in
        // retList, which the method returns.
        this.getNamedJdbcTemplate().query(sql, paramMap, new ResultSetExtractor<KexiaoStatisticss>() {
            @Override
            public KexiaoStatisticss extractData(ResultSet rs) throws SQLException, DataAccessException {
                // Each row is mapped inside its own try, so an exception on one row is logged and
                // the loop goes on with the next row.
                while (rs.next()) {
                    try {
                        KexiaoStatisticss kss = new KexiaoStatisticss();
                        long userId = rs.getLong("userId");
                        Long courseId = rs.getLong("courseId");
                        Long kexiaoMoney = rs.getLong("kexiaoMoney");
                        Long kexiaoTime = rs.getLong("kexiaoTime");
                        kss.setUserId(userId);
                        kss.setCourseId(courseId);
                        kss.setKexiaoTime(kexiaoTime);
                        kss.setKexiaoMoney(kexiaoMoney);
                        retList.add(kss);
                    } catch (Exception e) {
                        log.error("exception is :{} ", e);
                    }

                }
                return null;
            }

        });
        log.info("retList is:{} ", retList);
        return retList;
    }

    /**
     * Reads the non-deleted records of one org for the given lessons and users and returns one
     * statistics object per lesson id, holding that record's amount, minutes and lesson type.
     */
    @Override
    public Map<Long, KexiaoStatisticss> findLessonKexiaoStatistics(Long orgId, Collection<Long> userIds,
            Collection<Long> lessonIds) {
        // Only the five listed properties are selected, so other properties of the loaded records
        // are not filled.
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder =
                this.createSqlBuilder(new String[]{"userId", "lessonId", "amount", "lessonDuration", "lessonType"});
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("lessonId", lessonIds);
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.in("userId", userIds);
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        List<OrgStudentKexiaoRecord> queryList = this.queryList(builder);
        // A null result from queryList is replaced with an empty list so the loop below can run
        // without a null check.
        queryList = GenericsUtils.isNullOrEmpty(queryList) ? GenericsUtils.emptyList() : queryList;
        Map<Long, KexiaoStatisticss> ret = Maps.newHashMap();
        for (OrgStudentKexiaoRecord record : queryList) {
            KexiaoStatisticss kexiaoStatistics = new KexiaoStatisticss();
            kexiaoStatistics.setLessonId(record.getLessonId());
            kexiaoStatistics.setKexiaoMoney(record.getAmount());
            kexiaoStatistics.setKexiaoTime(record.getLessonDuration().longValue());
            kexiaoStatistics.setLessonType(record.getLessonType());
            // The map is keyed by lesson id alone, so when several users' records share a lesson
            // the one read last replaces the earlier ones.
            ret.put(record.getLessonId(), kexiaoStatistics);
        }

        return ret;
    }

    /**
     * Lists one org's records in ascending start time, optionally filtered by classes, one user
     * and an inclusive start-time window.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime,
            Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        // Only null skips the class filter here; an empty collection is still passed to the
        // builder's in condition, unlike listIdsByUserId, which drops the condition for an empty
        // collection.
        if (classIds != null) {
            builder.in("classId", classIds);
        }
        if (userId != null) {
            builder.eq("userId", userId);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        builder.asc("startTime");
        return this.queryList(builder);
    }

    /**
     * Returns just the ids of the records listByUserId would select, in descending start time
     * instead of ascending.
     */
    @Override
    public List<Long> listIdsByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime, Date endTime) {
        final List<Long> result = new ArrayList<Long>();
        StringBuilder builder = new StringBuilder();
        // WHERE 1=1 lets every later condition start with AND, whichever ones are added.
        builder.append("SELECT id FROM yunying.tx_org_student_kexiao WHERE 1=1");
        builder.append(" AND org_id=:orgId");
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.append(" AND class_id IN (:classIds)");
        }
        if (userId != null) {
            builder.append(" AND user_id=:userId");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        builder.append(" ORDER BY start_time DESC");
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        // Every key is put even when its condition was not appended; the named template only
        // resolves the placeholders present in the SQL.
        params.put("classIds", classIds);
        params.put("userId", userId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // The mapper adds each id to result as a side effect; the list of 1s returned by query is
        // discarded.
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.add(rs.getLong("id"));
                return 1;
            }
        });
        return result;
    }

    /**
     * Lists one org's records in ascending start time, optionally limited to one class, a user
     * collection and an inclusive start-time window.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listByClassId(Long orgId, Long classId, Collection<Long> userIds,
            Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        if (classId != null) {
            builder.eq("classId", classId);
        }
        // As in listByUserId, only null skips the user filter, so an empty collection still
        // reaches the builder.
        if (userIds != null) {
            builder.in("userId", userIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        builder.asc("startTime");
        return this.queryList(builder);
    }

    /**
     * Id-only form of listByClassId ordered newest first; an empty user collection drops the user
     * filter instead of matching nothing.
     */
    @Override
    public List<Long> listIdsByClassId(Long orgId, Long classId, Collection<Long> userIds, Date startTime, Date endTime) {
        final List<Long> result = new ArrayList<Long>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT id FROM yunying.tx_org_student_kexiao WHERE 1=1");
        builder.append(" AND org_id=:orgId");
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.append(" AND user_id IN (:userIds)");
        }
        if (classId != null) {
            builder.append(" AND class_id=:classId");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        builder.append(" ORDER BY start_time DESC");
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("classId", classId);
        params.put("userIds", userIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.add(rs.getLong("id"));
                return 1;
            }
        });
        return result;
    }

    /**
     * Same filters as listByClassId but over a collection of classes and with no ordering.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listByOrgId(Long orgId, Collection<Long> classIds, Collection<Long> userIds,
            Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        if (classIds != null) {
            builder.in("classId", classIds);
        }
        if (userIds != null) {
            builder.in("userId", userIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        return this.queryList(builder);
    }

    /**
     * Returns one page of distinct class ids from the records, filtered by org, classes and an
     * inclusive start-time window, each only when given.
     */
    @Override
    public List<Long> pageDistinctClassId(Long orgId, Collection<Long> classIds, Date startTime, Date endTime,
            PageDto pageDto) {
        final List<Long> result = new ArrayList<Long>();
        StringBuilder builder = new StringBuilder();
        // Unlike the id lookups above, the org condition is optional here, so a null orgId
        // searches all orgs.
        builder.append("SELECT DISTINCT(class_id) FROM yunying.tx_org_student_kexiao WHERE 1=1");
        if (orgId != null) {
            builder.append(" AND org_id=:orgId");
        }
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.append(" AND class_id IN (:classIds)");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        // The LIMIT clause and its two parameters are added together only when a page is given;
        // without a page every distinct class id is returned.
        if (pageDto != null) {
            builder.append(" LIMIT :limitFrom,:limitTo");
        }
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("classIds", classIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        if (pageDto != null) {
            // MySQL reads LIMIT a,b as offset a and row count b, so firstNum() is bound as the
            // offset and getPageSize() as the row count, despite the name limitTo.
            params.put("limitFrom", pageDto.firstNum());
            params.put("limitTo", pageDto.getPageSize());
        }
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.add(rs.getLong("class_id"));
                return 1;
            }
        });
        return result;
    }

    /**
     * Lists records of the given classes in an inclusive start-time window across all orgs; a null
     * class collection removes the class filter.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listByClassIds(Collection<Long> classIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        if (classIds != null) {
            builder.in("classId", classIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        return this.queryList(builder);
    }

    /**
     * Id-only form of listByClassIds; an empty class collection also drops the class filter.
     */
    @Override
    public List<Long> listIdsByClassIds(Collection<Long> classIds, Date startTime, Date endTime) {
        final List<Long> result = new ArrayList<Long>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT id FROM yunying.tx_org_student_kexiao WHERE 1=1");
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.append(" AND class_id IN (:classIds)");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("classIds", classIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.add(rs.getLong("id"));
                return 1;
            }
        });
        return result;
    }

    /**
     * Returns one page of distinct user ids, built the same way as pageDistinctClassId but
     * filtered on user_id.
     */
    @Override
    public List<Long> pageDistinctUserId(Long orgId, Collection<Long> userIds, Date startTime, Date endTime,
            PageDto pageDto) {
        final List<Long> result = new ArrayList<Long>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT DISTINCT(user_id) FROM yunying.tx_org_student_kexiao WHERE 1=1");
        if (orgId != null) {
            builder.append(" AND org_id=:orgId");
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.append(" AND user_id IN (:userIds)");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        if (pageDto != null) {
            builder.append(" LIMIT :limitFrom,:limitTo");
        }
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("userIds", userIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        if (pageDto != null) {
            params.put("limitFrom", pageDto.firstNum());
            params.put("limitTo", pageDto.getPageSize());
        }
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.add(rs.getLong("user_id"));
                return 1;
            }
        });
        return result;
    }

    /**
     * Lists one org's records for the given users in an inclusive start-time window; only a null
     * user collection skips the user filter.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listByUserIds(Long orgId, Collection<Long> userIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        if (userIds != null) {
            builder.in("userId", userIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        return this.queryList(builder);
    }

    /**
     * Lists records of the given orgs in an inclusive start-time window; a null org collection
     * returns records of every org.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listByOrgIds(Collection<Long> orgIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        if (orgIds != null) {
            builder.in("orgId", orgIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        return this.queryList(builder);
    }

    /**
     * Totals rows per org and charge unit, returning org id to charge unit to statistics.
     */
    @Override
    public Map<Long, Map<Integer, ChargeUnitStatisticDto>> mapOrgChargeUnitStatisticDto(Collection<Long> orgIds,
            Date startTime, Date endTime) {
        final Map<Long, Map<Integer, ChargeUnitStatisticDto>> result = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        // lesson_duration is in minutes; the hour column sums each row's minutes/60 rounded to two
        // places, so rows of 50 and 20 minutes give 0.83 + 0.33 = 1.16 hours while the minute sum
        // of 70 would give 1.17.
        builder.append("SELECT org_id, charge_unit, sum(lesson_duration) AS lesson_duration_minute,"
                + " sum(round(lesson_duration/60,2)) AS lesson_duration_hour,"
                + " sum(amount) AS amount, count(id) AS line_count FROM yunying.tx_org_student_kexiao WHERE 1=1");
        if (CollectionUtils.isNotEmpty(orgIds)) {
            builder.append(" AND org_id IN (:orgIds)");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        builder.append(" GROUP BY org_id,charge_unit");
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            // These fields belong to the single mapper instance and are overwritten on every row;
            // they carry no values from one row to the next.
            Map<Integer, ChargeUnitStatisticDto> data = null;
            ChargeUnitStatisticDto dto = null;
            Long orgId = null;
            Integer chargeUnit = null;
            Integer lessonDurationMinute;
            Double lessonDurationHour;
            Long amount = null;
            Integer lineCount = null;

            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                orgId = rs.getLong("org_id");
                chargeUnit = rs.getInt("charge_unit");
                lessonDurationMinute = rs.getInt("lesson_duration_minute");
                lessonDurationHour = rs.getDouble("lesson_duration_hour");
                amount = rs.getLong("amount");
                lineCount = rs.getInt("line_count");
                // Gets or creates the inner map for the org; GROUP BY org_id,charge_unit yields
                // each pair once, so the inner put never replaces an entry.
                data = result.get(orgId);
                if (data == null) {
                    data = new HashMap<Integer, ChargeUnitStatisticDto>();
                    result.put(orgId, data);
                }
                dto = new ChargeUnitStatisticDto();
                dto.setAmount(amount);
                dto.setChargeUnit(chargeUnit);
                dto.setLessonDurationMinute(lessonDurationMinute);
                dto.setLessonDurationHour(lessonDurationHour);
                dto.setLineCount(lineCount);
                data.put(chargeUnit, dto);
                return 1;
            }
        });
        return result;
    }

    /**
     * Same per-charge-unit totals as mapOrgChargeUnitStatisticDto, keyed by class id, across every
     * org.
     */
    @Override
    public Map<Long, Map<Integer, ChargeUnitStatisticDto>> mapClassChargeUnitStatisticDto(Collection<Long> classIds,
            Date startTime, Date endTime) {
        final Map<Long, Map<Integer, ChargeUnitStatisticDto>> result = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT class_id, charge_unit, sum(lesson_duration) AS lesson_duration_minute,"
                + " sum(round(lesson_duration/60,2)) AS lesson_duration_hour,"
                + " sum(amount) AS amount, count(id) AS line_count FROM yunying.tx_org_student_kexiao WHERE 1=1");
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.append(" AND class_id IN (:classIds)");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        builder.append(" GROUP BY class_id,charge_unit");
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("classIds", classIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            Map<Integer, ChargeUnitStatisticDto> data = null;
            ChargeUnitStatisticDto dto = null;
            Long classId = null;
            Integer chargeUnit = null;
            Integer lessonDurationMinute;
            Double lessonDurationHour;
            Long amount = null;
            Integer lineCount = null;

            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                classId = rs.getLong("class_id");
                chargeUnit = rs.getInt("charge_unit");
                lessonDurationMinute = rs.getInt("lesson_duration_minute");
                lessonDurationHour = rs.getDouble("lesson_duration_hour");
                amount = rs.getLong("amount");
                lineCount = rs.getInt("line_count");
                data = result.get(classId);
                if (data == null) {
                    data = new HashMap<Integer, ChargeUnitStatisticDto>();
                    result.put(classId, data);
                }
                dto = new ChargeUnitStatisticDto();
                dto.setAmount(amount);
                dto.setChargeUnit(chargeUnit);
                dto.setLessonDurationMinute(lessonDurationMinute);
                dto.setLessonDurationHour(lessonDurationHour);
                dto.setLineCount(lineCount);
                data.put(chargeUnit, dto);
                return 1;
            }
        });
        return result;
    }

    /**
     * Same per-charge-unit totals keyed by user id, always restricted to one org.
     */
    @Override
    public Map<Long, Map<Integer, ChargeUnitStatisticDto>> mapUserChargeUnitStatisticDto(Long orgId,
            Collection<Long> userIds, Date startTime, Date endTime) {
        final Map<Long, Map<Integer, ChargeUnitStatisticDto>> result = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT user_id, charge_unit, sum(lesson_duration) AS lesson_duration_minute,"
                + " sum(round(lesson_duration/60,2)) AS lesson_duration_hour,"
                + " sum(amount) AS amount, count(id) AS line_count FROM yunying.tx_org_student_kexiao WHERE 1=1");
        // The org condition is unconditional here, so orgId must be given for rows to match.
        builder.append(" AND org_id=:orgId");
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.append(" AND user_id IN (:userIds)");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        builder.append(" GROUP BY user_id,charge_unit");
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("userIds", userIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            Map<Integer, ChargeUnitStatisticDto> data = null;
            ChargeUnitStatisticDto dto = null;
            Long userId = null;
            Integer chargeUnit = null;
            Long amount = null;
            Integer lineCount = null;
            Integer lessonDurationMinute;
            Double lessonDurationHour;

            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                userId = rs.getLong("user_id");
                chargeUnit = rs.getInt("charge_unit");
                lessonDurationMinute = rs.getInt("lesson_duration_minute");
                lessonDurationHour = rs.getDouble("lesson_duration_hour");
                amount = rs.getLong("amount");
                lineCount = rs.getInt("line_count");
                data = result.get(userId);
                if (data == null) {
                    data = new HashMap<Integer, ChargeUnitStatisticDto>();
                    result.put(userId, data);
                }
                dto = new ChargeUnitStatisticDto();
                dto.setAmount(amount);
                dto.setChargeUnit(chargeUnit);
                dto.setLessonDurationMinute(lessonDurationMinute);
                dto.setLessonDurationHour(lessonDurationHour);
                dto.setLineCount(lineCount);
                data.put(chargeUnit, dto);
                return 1;
            }
        });
        return result;
    }

    /**
     * Totals rows per charge unit over all the given orgs together, with no per-org split; an
     * empty org collection covers every org.
     */
    @Override
    public Map<Integer, ChargeUnitStatisticDto> mapOrgKexiaoListDtoData(Collection<Long> orgIds, Date startTime,
            Date endTime) {
        final Map<Integer, ChargeUnitStatisticDto> result = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT charge_unit, sum(lesson_duration) AS lesson_duration_minute,"
                + " sum(round(lesson_duration/60,2)) AS lesson_duration_hour,"
                + " sum(amount) AS amount, count(id) AS line_count FROM yunying.tx_org_student_kexiao WHERE 1=1");
        if (CollectionUtils.isNotEmpty(orgIds)) {
            builder.append(" AND org_id IN (:orgIds)");
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        // Grouping only by charge_unit makes each unit appear once, so result.put never
        // overwrites.
        builder.append(" GROUP BY charge_unit");
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            ChargeUnitStatisticDto dto = null;
            Integer chargeUnit = null;
            Integer lessonDurationMinute;
            Double lessonDurationHour;
            Long amount = null;
            Integer lineCount = null;

            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                chargeUnit = rs.getInt("charge_unit");
                lessonDurationMinute = rs.getInt("lesson_duration_minute");
                lessonDurationHour = rs.getDouble("lesson_duration_hour");
                amount = rs.getLong("amount");
                lineCount = rs.getInt("line_count");
                dto = new ChargeUnitStatisticDto();
                dto.setAmount(amount);
                dto.setChargeUnit(chargeUnit);
                dto.setLessonDurationMinute(lessonDurationMinute);
                dto.setLessonDurationHour(lessonDurationHour);
                dto.setLineCount(lineCount);
                result.put(chargeUnit, dto);
                return 1;
            }
        });
        return result;
    }

    /**
     * Sums amount, minutes, hours and row count of records matching any mix of org, class, user
     * and charge-unit filters and an inclusive start-time window into one DTO.
     */
    @Override
    public KexiaoSumDto getKexiaoKexiaoSumDto(Collection<Long> orgIds, Collection<Long> classIds,
            Collection<Long> userIds, List<Integer> chargeUnit, Date startTime, Date endTime) {
        final KexiaoSumDto dto = new KexiaoSumDto();
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT sum(amount) AS amount, sum(lesson_duration) AS lesson_duration_minute,"
                + " sum(round(lesson_duration/60,2)) AS lesson_duration_hour,"
                + " count(id) AS line_count FROM yunying.tx_org_student_kexiao WHERE 1=1");
        if (CollectionUtils.isNotEmpty(orgIds)) {
            // A one-element collection is bound as a single value with = instead of IN; a list of
            // several uses IN, and an empty or null one adds no condition.
            if (orgIds.size() == 1) {
                builder.append(" AND org_id=:orgIds");
                params.put("orgIds", orgIds.toArray()[0]);
            } else {
                builder.append(" AND org_id IN (:orgIds)");
                params.put("orgIds", orgIds);
            }
        }
        if (CollectionUtils.isNotEmpty(classIds)) {
            if (classIds.size() == 1) {
                builder.append(" AND class_id=:classIds");
                params.put("classIds", classIds.toArray()[0]);
            } else {
                builder.append(" AND class_id IN (:classIds)");
                params.put("classIds", classIds);
            }
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            if (userIds.size() == 1) {
                builder.append(" AND user_id=:userIds");
                params.put("userIds", userIds.toArray()[0]);
            } else {
                builder.append(" AND user_id IN (:userIds)");
                params.put("userIds", userIds);
            }
        }
        // chargeUnit is a List, so its single element is read with get(0) rather than through
        // toArray.
        if (CollectionUtils.isNotEmpty(chargeUnit)) {
            if (chargeUnit.size() == 1) {
                builder.append(" AND charge_unit =:chargeUnit");
                params.put("chargeUnit", chargeUnit.get(0));
            } else {
                builder.append(" AND charge_unit IN (:chargeUnit)");
                params.put("chargeUnit", chargeUnit);
            }
        }
        if (startTime != null) {
            builder.append(" AND start_time>=:startTime");
        }
        if (endTime != null) {
            builder.append(" AND start_time<=:endTime");
        }
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // Without GROUP BY the aggregate returns exactly one row, so the callback fills the DTO
        // once.
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                // getInt, getDouble and getLong return 0 for SQL NULL, so when no row matches the
                // sums arrive as 0 and the DTO gets zeros.
                Integer times = rs.getInt("line_count");
                Integer lessonDurationMinute = rs.getInt("lesson_duration_minute");
                Double lessonDurationHour = rs.getDouble("lesson_duration_hour");
                Long amount = rs.getLong("amount");
                if (times != null) {
                    dto.setSumKexiaoTimes(times);
                }
                if (lessonDurationMinute != null) {
                    dto.setSumKexiaoMinute(lessonDurationMinute);
                }
                if (lessonDurationHour != null) {
                    dto.setSumKexiaoHour(lessonDurationHour);
                }
                if (amount != null) {
                    dto.setSumKexiaoMoney(amount);
                }
                return 1;
            }
        });
        return dto;
    }

    /**
     * Returns one page of records filtered by org, classes and an inclusive start-time window; a
     * null page returns every match.
     */
    @Override
    public List<OrgStudentKexiaoRecord> pageByClassIds(Long orgId, Collection<Long> classIds, Date startTime,
            Date endTime, PageDto pageDto) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.in("classId", classIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return this.queryList(builder);
    }

    /**
     * Counts the records that pageByClassIds filters on, giving the total for paging; a null count
     * from the query becomes 0.
     */
    @Override
    public Integer countByClassIds(Long orgId, Collection<Long> classIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.count("id");
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.in("classId", classIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        Integer count = this.queryForObject(builder, Integer.class);
        return count != null ? count : 0;
    }

    /**
     * Loads the records with the given ids, newest start time first.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listOrderByStartTime(List<Long> ids) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.in("id", ids);
        builder.desc("startTime");
        return this.queryList(builder);
    }

    /**
     * Sums amount over the records of the given lessons in every org; a null sum, as when no row
     * matches, becomes 0.
     */
    @Override
    public Long sumAmountByLesson(Collection<Long> lessonIds) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.sum("amount");
        builder.in("lessonId", lessonIds);
        Long sum = this.queryForObject(builder, Long.class);
        return sum != null ? sum : 0;
    }

    /**
     * Sums amount over records of the given orgs in an inclusive start-time window; an empty org
     * collection sums every org, and a null sum becomes 0.
     */
    @Override
    public Long sumAmountBy(Collection<Long> orgIds, Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = this.createSqlBuilder();
        builder.sum("amount");
        if (CollectionUtils.isNotEmpty(orgIds)) {
            builder.in("orgId", orgIds);
        }
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        Long sum = this.queryForObject(builder, Long.class);
        return sum != null ? sum : 0;
    }

    /**
     * Sums amount per student user over the given lessons; users with no matching rows are absent
     * from the map.
     */
    @Override
    public Map<Long, Long> sumAmountBy(Collection<Long> lessonIds, Collection<Long> studentUserIds) {
        final Map<Long, Long> result = new HashMap<>();
        String sql =
                "SELECT user_id, SUM(amount) as amount FROM yunying.tx_org_student_kexiao "
                        + "WHERE lesson_id IN (:lessonIds) AND user_id IN (:studentUserIds) GROUP BY user_id";
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);
        params.put("studentUserIds", studentUserIds);
        template.query(sql.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.put(rs.getLong("user_id"), rs.getLong("amount"));
                return 1;
            }
        });
        return result;
    }

    /**
     * Sums amount per class and student over the given lessons, returning class id to user id to
     * amount.
     */
    @Override
    public Map<Long, Map<Long, Long>> mapCourseStudentAmountBy(Collection<Long> lessonIds) {
        final Map<Long, Map<Long, Long>> result = new HashMap<>();
        String sql =
                "SELECT class_id,user_id, SUM(amount) as amount FROM yunying.tx_org_student_kexiao "
                        + "WHERE lesson_id IN (:lessonIds) GROUP BY class_id,user_id";
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);
        template.query(sql.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                Long classId = rs.getLong("class_id");
                Long stuUserId = rs.getLong("user_id");
                Long amount = rs.getLong("amount");
                // Gets or creates the inner map for the class; GROUP BY class_id,user_id means
                // each user appears at most once in it.
                Map<Long, Long> stuAmountMap = result.get(classId);
                if (stuAmountMap == null) {
                    stuAmountMap = new HashMap<>();
                    result.put(classId, stuAmountMap);
                }
                stuAmountMap.put(stuUserId, amount);
                return 1;
            }
        });
        return result;
    }

    /**
     * Kexiao money of all normal records summed per org, course (type 0) or class (type 1) and day,
     * one page of them ordered by day.
     */
    @Override
    public List<OrgCourseKexiao> getRecordEveryday(int type, PageDto pageDto) {
        // Type 0 groups by course_id and any other value by class_id; the column name always comes
        // from one of these two literals, so only fixed text is concatenated into the SQL.
        String idColumn = type == 0 ? "course_id" : "class_id";
        String sql = "select org_id, " + idColumn + " as id_value, date(start_time) as day, sum(amount) as kexiao"
                + " from yunying.tx_org_student_kexiao where del_status = :delStatus"
                + " group by org_id, " + idColumn + ", date(start_time)"
                + " order by day, org_id, id_value limit :offset, :size";
        Map<String, Object> params = new HashMap<>();
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        params.put("offset", pageDto.firstNum());
        params.put("size", pageDto.getPageSize());
        // Ordering by day, org and id before LIMIT keeps the grouping rows in a fixed order, so
        // consecutive offsets give pages that do not overlap.
        return getNamedJdbcTemplate().query(sql, params, courseKexiaoMapper(type));
    }

    /**
     * Kexiao money of the normal records started in [startTime, endTime] summed per org and course
     * (type 0) or class (type 1); startTime stands for the day.
     */
    @Override
    public List<OrgCourseKexiao> getYesterdayRecord(int type, Date startTime, Date endTime) {
        String idColumn = type == 0 ? "course_id" : "class_id";
        // The bound :startTime is selected as the day column for every row, so courseKexiaoMapper
        // sets that same instant as each result's start time; BETWEEN includes both ends of the
        // window.
        String sql = "select org_id, " + idColumn + " as id_value, :startTime as day, sum(amount) as kexiao"
                + " from yunying.tx_org_student_kexiao where del_status = :delStatus"
                + " and start_time between :startTime and :endTime group by org_id, " + idColumn;
        Map<String, Object> params = new HashMap<>();
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return getNamedJdbcTemplate().query(sql, params, courseKexiaoMapper(type));
    }

    /**
     * Reads up to size non-deleted records with ids above minId in ascending id order, optionally
     * within an inclusive start-time window; passing the last id of one batch as minId fetches the
     * next.
     */
    @Override
    public List<OrgStudentKexiaoRecord> listAfterId(Long minId, Date startTime, Date endTime, int size, String... cols) {
        SingleSqlBuilder<OrgStudentKexiaoRecord> builder = createSqlBuilder(cols);
        // A null minId starts from id 0, so the first batch begins at the lowest positive id.
        builder.gt("id", minId == null ? 0L : minId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.le("startTime", endTime);
        }
        // Ascending id order together with the id > minId condition is what lets the caller page
        // forward without offsets.
        builder.asc("id");
        builder.setMaxSize(size);
        return queryList(builder);
    }

    /**
     * Maps the rows of getRecordEveryday and getYesterdayRecord, which must both return the
     * columns org_id, id_value, day and kexiao.
     */
    private RowMapper<OrgCourseKexiao> courseKexiaoMapper(final int type) {
        return new RowMapper<OrgCourseKexiao>() {
            @Override
            public OrgCourseKexiao mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgCourseKexiao kexiao = new OrgCourseKexiao();
                kexiao.setOrgId(rs.getLong("org_id"));
                // id_value holds a course id or a class id depending on type, and it goes into
                // courseId either way; the type set next tells which one it is.
                kexiao.setCourseId(rs.getLong("id_value"));
                kexiao.setType(type);
                // day is read as a timestamp, so a date(start_time) value becomes midnight of that
                // day.
                kexiao.setStartTime(rs.getTimestamp("day"));
                kexiao.setKexiao(rs.getLong("kexiao"));
                return kexiao;
            }
        };
    }
}
