package com.ixtavan.tianxiao.dal.comment.dao.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.CommentAudit;
import com.ixtavan.tianxiao.dal.comment.po.OrgCommentAudit;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of lesson comments. userRole is the role of the writer: a STUDENT comment goes from the
 * student (fromId) to the teacher (toId), a TEACHER comment from the teacher to the student. Scores
 * are stored times 100 (500 = 5.0). A Boolean isSystem argument, when not null, keeps only the
 * comments with that isSystem flag (system comments are filled in automatically).
 */
@Repository
public class OrgLessonCommentDaoImpl extends JdbcTemplateDaoSupport<OrgLessonComment> implements OrgLessonCommentDao {

    private static final String TABLE = "tts.org_lesson_comment";

    public OrgLessonCommentDaoImpl() {
        super(OrgLessonComment.class);
    }

    /**
     * Comments the students wrote on the lesson.
     */
    @Override
    public List<OrgLessonComment> getLessonStudentComments(Long lessonId, Boolean isSystem, String... props) {
        return getLessonComments(lessonId, isSystem, UserRole.STUDENT.getRole(), props);
    }

    /**
     * Comments the teachers wrote on the lesson.
     */
    @Override
    public List<OrgLessonComment> getLessonTeacherComments(Long lessonId, Boolean isSystem, String... props) {
        return getLessonComments(lessonId, isSystem, UserRole.TEACHER.getRole(), props);
    }

    /**
     * The lesson's comments, of the writer role when userRole is not null, newest first.
     */
    @Override
    public List<OrgLessonComment> getLessonComments(Long lessonId, Boolean isSystem, Integer userRole, String... props) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder(props);
        builder.eq("lessonId", lessonId);
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        systemFilter(builder, isSystem);
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    /**
     * The lesson's comment of the role about the student userId: the one the student wrote (STUDENT)
     * or the one a teacher wrote on the student (other roles).
     */
    @Override
    public OrgLessonComment getLessonCommentDetail(Long lessonId, Long userId, Integer userRole, Boolean isSystem,
            String... props) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder(props);
        builder.eq("lessonId", lessonId);
        builder.eq("userRole", userRole);
        builder.eq(isStudent(userRole) ? "fromId" : "toId", userId);
        systemFilter(builder, isSystem);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * The student's comments in the org, newest first: with fromStudent true those the student wrote,
     * false those written on the student, null both. A null userRole keeps every writer role; a
     * non-empty lessonIds limits the lessons. pageDto may be null.
     */
    @Override
    public List<OrgLessonComment> getStudentComments(Long orgId, Long userId, Integer userRole, Boolean fromStudent,
            Boolean isSystem, Collection<Long> lessonIds, PageDto pageDto, String... props) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        if (Boolean.TRUE.equals(fromStudent)) {
            builder.eq("fromId", userId);
        } else if (Boolean.FALSE.equals(fromStudent)) {
            builder.eq("toId", userId);
        } else {
            builder.or(Expressions.eq("fromId", userId), Expressions.eq("toId", userId));
        }
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("lessonId", lessonIds);
        }
        systemFilter(builder, isSystem);
        return page(builder, pageDto);
    }

    /**
     * The comments the student wrote in the org, newest first.
     */
    @Override
    public List<OrgLessonComment> getStudentComments(Long orgId, Long userId, Boolean isSystem, PageDto pageDto,
            String... props) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        builder.eq("fromId", userId);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        systemFilter(builder, isSystem);
        return page(builder, pageDto);
    }

    /**
     * The comments teachers wrote on the student in the org, newest first.
     */
    @Override
    public List<OrgLessonComment> getTeacherCommentsOfStudent(Long orgId, Long userId, Boolean isSystem,
            PageDto pageDto, String... props) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        builder.eq("toId", userId);
        builder.eq("userRole", UserRole.TEACHER.getRole());
        systemFilter(builder, isSystem);
        return page(builder, pageDto);
    }

    /**
     * Score total and number of the students' comments on the lesson.
     */
    @Override
    public CommentAudit getLessonCommentAudit(Long orgId, Long lessonId, Boolean isSystem) {
        StringBuilder sql = new StringBuilder("select count(id) as num, ifnull(sum(score), 0) as totalScore from ");
        sql.append(TABLE).append(" where org_id = :orgId and lesson_id = :lessonId and user_role = :role");
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lessonId", lessonId);
        params.put("role", UserRole.STUDENT.getRole());
        appendSystem(sql, params, isSystem);
        CommentAudit audit = getNamedJdbcTemplate().queryForObject(sql.toString(), params, auditMapper());
        audit.setLessonId(lessonId);
        return audit;
    }

    /**
     * Score total and number of the comments the student wrote on the lessons.
     */
    @Override
    public CommentAudit getCommentAudit(Collection<Long> lessonIds, Long studentId, Boolean isSystem) {
        CommentAudit audit = new CommentAudit();
        audit.setNum(0);
        if (CollectionUtils.isEmpty(lessonIds)) {
            return audit;
        }
        StringBuilder sql = new StringBuilder("select count(id) as num, ifnull(sum(score), 0) as totalScore from ");
        sql.append(TABLE).append(" where lesson_id in (:lessonIds) and from_id = :studentId and user_role = :role");
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);
        params.put("studentId", studentId);
        params.put("role", UserRole.STUDENT.getRole());
        appendSystem(sql, params, isSystem);
        return getNamedJdbcTemplate().queryForObject(sql.toString(), params, auditMapper());
    }

    /**
     * Score total and number per teacher of the comments written on the teachers (by students, or by
     * the given writer role) in the org up to endTime (any time when null).
     */
    @Override
    public Map<Long, CommentAudit> getTeacherCommentCountMap(Long orgId, Collection<Long> teacherIds, Integer userRole,
            Date endTime, Boolean isSystem) {
        final Map<Long, CommentAudit> result = new HashMap<>();
        if (CollectionUtils.isEmpty(teacherIds)) {
            return result;
        }
        StringBuilder sql = new StringBuilder("select to_id, count(id) as num, ifnull(sum(score), 0) as totalScore from ");
        sql.append(TABLE).append(" where org_id = :orgId and to_id in (:teacherIds) and user_role = :role");
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("teacherIds", teacherIds);
        params.put("role", userRole != null ? userRole : UserRole.STUDENT.getRole());
        if (endTime != null) {
            sql.append(" and create_time <= :endTime");
            params.put("endTime", endTime);
        }
        appendSystem(sql, params, isSystem);
        sql.append(" group by to_id");
        final RowMapper<CommentAudit> mapper = auditMapper();
        getNamedJdbcTemplate().query(sql.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.put(rs.getLong("to_id"), mapper.mapRow(rs, 0));
            }
        });
        return result;
    }

    /**
     * Number of comments per lesson in the org (when orgId is given) of the writer role (when given):
     * for a STUDENT role those of student userId on teacher teacherId, else those of teacher teacherId
     * on student userId; null ids leave that side open.
     */
    @Override
    public Map<Long, Integer> getLessonCommentCountMap(Collection<Long> lessonIds, Long orgId, Long userId,
            Long teacherId, Integer userRole, Boolean isSystem) {
        final Map<Long, Integer> result = new HashMap<>();
        if (CollectionUtils.isEmpty(lessonIds)) {
            return result;
        }
        StringBuilder sql = new StringBuilder("select lesson_id, count(id) as num from ");
        sql.append(TABLE).append(" where lesson_id in (:lessonIds)");
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);
        if (orgId != null) {
            sql.append(" and org_id = :orgId");
            params.put("orgId", orgId);
        }
        if (userRole != null) {
            sql.append(" and user_role = :role");
            params.put("role", userRole);
        }
        boolean student = isStudent(userRole);
        if (userId != null) {
            sql.append(student ? " and from_id = :userId" : " and to_id = :userId");
            params.put("userId", userId);
        }
        if (teacherId != null) {
            sql.append(student ? " and to_id = :teacherId" : " and from_id = :teacherId");
            params.put("teacherId", teacherId);
        }
        appendSystem(sql, params, isSystem);
        sql.append(" group by lesson_id");
        getNamedJdbcTemplate().query(sql.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.put(rs.getLong("lesson_id"), rs.getInt("num"));
            }
        });
        return result;
    }

    /**
     * Per lesson, the students with a comment of the writer role: those who wrote one (STUDENT) or who
     * got one from a teacher (other roles).
     */
    @Override
    public Map<Long, List<Long>> getLessonCommentStudentMap(Collection<Long> lessonIds, Boolean isSystem,
            Integer userRole) {
        Map<Long, List<Long>> result = new HashMap<>();
        if (CollectionUtils.isEmpty(lessonIds)) {
            return result;
        }
        boolean student = isStudent(userRole);
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder("lessonId", student ? "fromId" : "toId");
        builder.in("lessonId", lessonIds);
        builder.eq("userRole", userRole);
        systemFilter(builder, isSystem);
        for (OrgLessonComment comment : queryList(builder)) {
            GenericsUtils.addListIfNotExists(result, comment.getLessonId(),
                    student ? comment.getFromId() : comment.getToId());
        }
        return result;
    }

    /**
     * Score total and number per lesson of the comments of the writer role (students when null).
     */
    @Override
    public List<CommentAudit> getLessonsCommentAudit(Collection<Long> lessonIds, Long orgId, Integer userRole,
            Boolean isSystem) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder("select lesson_id, count(id) as num, ifnull(sum(score), 0) as totalScore from ");
        sql.append(TABLE).append(" where lesson_id in (:lessonIds) and user_role = :role");
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);
        params.put("role", userRole != null ? userRole : UserRole.STUDENT.getRole());
        if (orgId != null) {
            sql.append(" and org_id = :orgId");
            params.put("orgId", orgId);
        }
        appendSystem(sql, params, isSystem);
        sql.append(" group by lesson_id");
        final RowMapper<CommentAudit> mapper = auditMapper();
        return getNamedJdbcTemplate().query(sql.toString(), params, new RowMapper<CommentAudit>() {
            @Override
            public CommentAudit mapRow(ResultSet rs, int rowNum) throws SQLException {
                CommentAudit audit = mapper.mapRow(rs, rowNum);
                audit.setLessonId(rs.getLong("lesson_id"));
                return audit;
            }
        });
    }

    /**
     * The lessons the student wrote a comment on.
     */
    @Override
    public List<Long> getCommentLessonIdsOfStudent(Long studentId) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder("lessonId");
        builder.eq("fromId", studentId);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        return queryForList(builder, Long.class);
    }

    /**
     * Number of comments the student wrote in the org.
     */
    @Override
    public Integer getStudentLessonCommentCount(Long orgId, Long userId, Boolean isSystem) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("orgId", orgId);
        builder.eq("fromId", userId);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        systemFilter(builder, isSystem);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Number of the org's comments of the writer role (any when null) per score.
     */
    @Override
    public Map<Integer, Integer> getCommentCountOfOrg(Long orgId, Boolean isSystem, Integer userRole) {
        final Map<Integer, Integer> result = new HashMap<>();
        StringBuilder sql = new StringBuilder("select score, count(id) as num from ");
        sql.append(TABLE).append(" where org_id = :orgId");
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        if (userRole != null) {
            sql.append(" and user_role = :role");
            params.put("role", userRole);
        }
        appendSystem(sql, params, isSystem);
        sql.append(" group by score");
        getNamedJdbcTemplate().query(sql.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.put(rs.getInt("score"), rs.getInt("num"));
            }
        });
        return result;
    }

    /**
     * Per org, the score total, number and average (as a score, 500 = 5.0) of the students' comments
     * created in [startTime, endTime].
     */
    @Override
    public List<OrgCommentAudit> getOrgCommentAudit(Date startTime, Date endTime, Boolean isSystem) {
        StringBuilder sql = new StringBuilder("select org_id, count(id) as num, ifnull(sum(score), 0) as totalScore from ");
        sql.append(TABLE).append(" where user_role = :role and create_time between :startTime and :endTime");
        Map<String, Object> params = new HashMap<>();
        params.put("role", UserRole.STUDENT.getRole());
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        appendSystem(sql, params, isSystem);
        sql.append(" group by org_id");
        return getNamedJdbcTemplate().query(sql.toString(), params, new RowMapper<OrgCommentAudit>() {
            @Override
            public OrgCommentAudit mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgCommentAudit audit = new OrgCommentAudit();
                audit.setOrgId(rs.getLong("org_id"));
                audit.setCommentCount(rs.getLong("num"));
                audit.setTotalScore(rs.getLong("totalScore"));
                audit.setScore(audit.getCommentCount() > 0 ? (double) audit.getTotalScore() / audit.getCommentCount() : 0D);
                return audit;
            }
        });
    }

    @Override
    public Integer getCommentCount(Long orgId, Collection<Long> lessonIds, Integer userRole, Integer lowScore,
            Boolean hasPic, Integer highScore, Boolean isSystem) {
        return getPeriodComment(orgId, lessonIds, userRole, lowScore, hasPic, highScore, isSystem, null, null);
    }

    /**
     * Number of the org's comments matching the getComments filters, created in [startTime, endTime]
     * ("yyyy-MM-dd HH:mm:ss"; null bounds are open).
     */
    @Override
    public Integer getPeriodComment(Long orgId, Collection<Long> lessonIds, Integer userRole, Integer lowScore,
            Boolean hasPic, Integer highScore, Boolean isSystem, String startTime, String endTime) {
        SingleSqlBuilder<OrgLessonComment> builder = commentsBuilder(orgId, lessonIds, userRole, lowScore, hasPic,
                highScore, isSystem);
        builder.count("id", "num");
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        return queryForObject(builder, Integer.class);
    }

    /**
     * Number of comments of the writer role created in [startTime, endTime] per org (of orgIds).
     */
    @Override
    public Map<Long, Integer> getComment(int userRole, Date startTime, Date endTime, List<Long> orgIds) {
        final Map<Long, Integer> result = new HashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("role", userRole);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("orgIds", orgIds);
        getNamedJdbcTemplate().query("select org_id, count(id) as num from " + TABLE + " where org_id in (:orgIds)"
                + " and user_role = :role and create_time between :startTime and :endTime group by org_id", params,
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        result.put(rs.getLong("org_id"), rs.getInt("num"));
                    }
                });
        return result;
    }

    /**
     * The org's comments, newest first: of the writer role (any when null), on lessonIds (when not
     * null), with a score at most lowScore, with pictures (hasPic true), with a score at least
     * highScore; null filters are left out. pageDto may be null.
     */
    @Override
    public List<OrgLessonComment> getComments(Long orgId, Collection<Long> lessonIds, Integer userRole,
            Integer lowScore, Boolean hasPic, Integer highScore, PageDto pageDto, Boolean isSystem,
            String... queryProps) {
        SingleSqlBuilder<OrgLessonComment> builder = commentsBuilder(orgId, lessonIds, userRole, lowScore, hasPic,
                highScore, isSystem);
        builder.select(queryProps);
        return page(builder, pageDto);
    }

    /**
     * Number of students' comments created in [startTime, endTime] per org id (as a string key), only
     * those with a score at most lowScore when it is given.
     */
    @Override
    public Map<String, Integer> getOrgCommentMap(Date startTime, Date endTime, List<Long> orgIds, Integer lowScore) {
        final Map<String, Integer> result = new HashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        StringBuilder sql = new StringBuilder("select org_id, count(id) as num from ");
        sql.append(TABLE).append(" where org_id in (:orgIds) and user_role = :role")
                .append(" and create_time between :startTime and :endTime");
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("role", UserRole.STUDENT.getRole());
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        if (lowScore != null) {
            sql.append(" and score <= :lowScore");
            params.put("lowScore", lowScore);
        }
        sql.append(" group by org_id");
        getNamedJdbcTemplate().query(sql.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.put(String.valueOf(rs.getLong("org_id")), rs.getInt("num"));
            }
        });
        return result;
    }

    /**
     * Score total of the students' comments on the teacher.
     */
    @Override
    public Long getSumCommentByTeacher(Long teacherId, String... queryProps) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder();
        builder.sum("score", "total");
        builder.eq("toId", teacherId);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        Long sum = queryForObject(builder, Long.class);
        return sum == null ? 0L : sum;
    }

    /**
     * Number of the students' comments on the teacher.
     */
    @Override
    public Long getCountCommentByTeacher(Long teacherId, String... queryProps) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("toId", teacherId);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        return queryForObject(builder, Long.class);
    }

    /**
     * Average score (rounded down) of the students' comments per teacher; teachers without comments
     * are left out.
     */
    @Override
    public Map<Long, Long> getAveCommentByTeacherIds(Collection<Long> teacherIds, String... queryProps) {
        final Map<Long, Long> result = new HashMap<>();
        if (CollectionUtils.isEmpty(teacherIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("teacherIds", teacherIds);
        params.put("role", UserRole.STUDENT.getRole());
        getNamedJdbcTemplate().query("select to_id, floor(avg(score)) as ave from " + TABLE
                + " where to_id in (:teacherIds) and user_role = :role group by to_id", params, new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        result.put(rs.getLong("to_id"), rs.getLong("ave"));
                    }
                });
        return result;
    }

    /**
     * Per lesson: (number of comments, score total) of the comments of the writer role.
     */
    @Override
    public Map<Long, TwoTuple<Long, Long>> getCommentStatisticGroupByLessonId(Long orgId, Collection<Long> lessonIds,
            Integer userRole) {
        final Map<Long, TwoTuple<Long, Long>> result = new HashMap<>();
        if (CollectionUtils.isEmpty(lessonIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lessonIds", lessonIds);
        params.put("role", userRole);
        getNamedJdbcTemplate().query("select lesson_id, count(id) as num, ifnull(sum(score), 0) as totalScore from "
                + TABLE + " where org_id = :orgId and lesson_id in (:lessonIds) and user_role = :role group by lesson_id",
                params, new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        result.put(rs.getLong("lesson_id"), TupleUtil.tuple(rs.getLong("num"), rs.getLong("totalScore")));
                    }
                });
        return result;
    }

    private SingleSqlBuilder<OrgLessonComment> commentsBuilder(Long orgId, Collection<Long> lessonIds, Integer userRole,
            Integer lowScore, Boolean hasPic, Integer highScore, Boolean isSystem) {
        SingleSqlBuilder<OrgLessonComment> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (lessonIds != null) {
            builder.in("lessonId", lessonIds);
        }
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        if (lowScore != null) {
            builder.le("score", lowScore);
        }
        if (Boolean.TRUE.equals(hasPic)) {
            builder.isNotNull("storageIds");
            builder.ne("storageIds", "");
        }
        if (highScore != null) {
            builder.ge("score", highScore);
        }
        systemFilter(builder, isSystem);
        return builder;
    }

    private List<OrgLessonComment> page(SingleSqlBuilder<OrgLessonComment> builder, PageDto pageDto) {
        builder.desc("createTime", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    private static void systemFilter(SingleSqlBuilder<OrgLessonComment> builder, Boolean isSystem) {
        if (isSystem != null) {
            builder.eq("isSystem", isSystem);
        }
    }

    private static void appendSystem(StringBuilder sql, Map<String, Object> params, Boolean isSystem) {
        if (isSystem != null) {
            sql.append(" and is_system = :isSystem");
            params.put("isSystem", isSystem);
        }
    }

    private static boolean isStudent(Integer userRole) {
        return userRole != null && userRole == UserRole.STUDENT.getRole();
    }

    private static RowMapper<CommentAudit> auditMapper() {
        return new RowMapper<CommentAudit>() {
            @Override
            public CommentAudit mapRow(ResultSet rs, int rowNum) throws SQLException {
                CommentAudit audit = new CommentAudit();
                audit.setNum(rs.getInt("num"));
                audit.setTotalScore(rs.getInt("totalScore"));
                return audit;
            }
        };
    }
}
