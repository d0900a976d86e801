package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.CommentSearchDto;
import com.ixtavan.tianxiao.dal.roster.UserLastFollowTime;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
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
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Comments of a student are found by its user id, comments of a clue by the clue id (the student
 * type of the owner decides which). Deleted comments (isdel) are left out.
 */
@Repository
public class TxStudentCommentDaoImpl extends JdbcTemplateDaoSupport<TxStudentComment> implements TxStudentCommentDao {

    public TxStudentCommentDaoImpl() {
        super(TxStudentComment.class);
    }

    /** The owner condition: userId for org students, consultUserId for clues. */
    private void owner(SingleSqlBuilder<TxStudentComment> builder, Long id, Integer type) {
        if (type != null && type == StudentType.ORG_STUDENTS.getCode()) {
            builder.eq("userId", id);
        } else {
            builder.eq("consultUserId", id);
        }
    }

    @Override
    public List<TxStudentComment> getComments(Long orgId, Long studentId, Integer type, String... fields) {
        return getComments(orgId, studentId, type, null, fields);
    }

    @Override
    public List<TxStudentComment> getComments(Long orgId, Long studentId, Integer type, PageDto pageDto,
            String... fields) {
        return getCommentList(studentId, orgId, type, null, null, pageDto, fields);
    }

    /**
     * The owner's comments (dto.type, dto.userId), growth records only when dto.isGrowth is 1, without
     * the follow types given; a search key matches the content or, when dto.unionCascadeIds is set,
     * the creators. Newest first.
     */
    @Override
    public List<TxStudentComment> searchComments(Long orgId, CommentSearchDto dto, PageDto pageDto,
            Collection<Integer> excludeFollowTypes) {
        SingleSqlBuilder<TxStudentComment> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        owner(builder, dto.getUserId(), dto.getType());
        if (dto.getIsGrowth() != null && dto.getIsGrowth() == 1) {
            builder.eq("growthComments", 1);
        }
        if (CollectionUtils.isNotEmpty(excludeFollowTypes)) {
            builder.notin("followType", excludeFollowTypes);
        }
        if (StringUtils.isNotBlank(dto.getSearchKey())) {
            Expression exp = Expressions.like("content", dto.getSearchKey(), MatchMode.ANYWHERE);
            if (CollectionUtils.isNotEmpty(dto.getUnionCascadeIds())) {
                exp = Expressions.or(exp, Expressions.in("creatorCascadeId", dto.getUnionCascadeIds()));
            }
            builder.add(exp);
        }
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime", "id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * The users of the org with a comment created at or after the time.
     */
    @Override
    public List<Long> getLastDateComments(Long orgId, Date endTime, String... fields) {
        SingleSqlBuilder<TxStudentComment> builder = createSqlBuilder("userId");
        builder.eq("orgId", orgId);
        builder.ge("createTime", endTime);
        builder.gt("userId", 0);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.group("userId");
        return queryForList(builder, Long.class);
    }

    /**
     * Comments per org created in [start, end] (no time filter when start is null): growth records
     * when growth is 1, of the isSystem value when given; distinctUser counts the users instead.
     */
    @Override
    public Map<Long, Integer> getCommentTotal(Date start, Date end, List<Long> orgIds, Integer growth,
            Integer isSystem, Boolean distinctUser) {
        Map<Long, Integer> result = new HashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", orgIds);
        StringBuilder sql = new StringBuilder("SELECT org_id, ");
        sql.append(Boolean.TRUE.equals(distinctUser) ? "count(DISTINCT user_id)" : "count(id)");
        sql.append(" cnt FROM yunying.tx_student_comment WHERE org_id IN (:orgIds) AND isdel = 0");
        if (start != null) {
            sql.append(" AND create_time BETWEEN :start AND :end");
            param.put("start", start);
            param.put("end", end);
        }
        if (growth != null) {
            sql.append(" AND growth_comments = :growth");
            param.put("growth", growth);
        }
        if (isSystem != null) {
            sql.append(" AND is_system = :isSystem");
            param.put("isSystem", isSystem);
        }
        sql.append(" GROUP BY org_id");
        getNamedJdbcTemplate().query(sql.toString(), param,
                rs -> {
                    result.put(rs.getLong("org_id"), rs.getInt("cnt"));
                });
        return result;
    }

    /**
     * Gives the clue's comments the user id of the student it became.
     */
    @Override
    public void updateComment(Long consultUserId, Long userId) {
        Map<String, Object> param = new HashMap<>();
        param.put("consultUserId", consultUserId);
        param.put("userId", userId);
        param.put("now", new Date());
        getNamedJdbcTemplate().update("UPDATE yunying.tx_student_comment SET user_id = :userId, update_time = :now"
                + " WHERE consult_user_id = :consultUserId", param);
    }

    @Override
    public List<TxStudentComment> getCommentList(Long id, Long orgId, Integer type, Integer category, Integer growth,
            PageDto pageDto, String... fields) {
        return getCommentList(id, orgId, type, category, growth, true, pageDto, fields);
    }

    /**
     * The owner's comments (id of the student type), of the follow type category (0 or null: all),
     * growth records only when growth is 1 (all when null); newest first when needOrder.
     */
    @Override
    public List<TxStudentComment> getCommentList(Long id, Long orgId, Integer type, Integer category, Integer growth,
            boolean needOrder, PageDto pageDto, String... fields) {
        SingleSqlBuilder<TxStudentComment> builder = createSqlBuilder(fields);
        condition(builder, id, orgId, type, category, growth);
        if (needOrder) {
            builder.desc("createTime", "id");
        }
        builder.setPage(pageDto);
        return queryList(builder);
    }

    private void condition(SingleSqlBuilder<TxStudentComment> builder, Long id, Long orgId, Integer type,
            Integer category, Integer growth) {
        builder.eq("orgId", orgId);
        owner(builder, id, type);
        if (category != null && category != 0) {
            builder.eq("followType", category);
        }
        if (growth != null) {
            builder.eq("growthComments", growth);
        }
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
    }

    /**
     * Comments of a custom record template, of the creator teacher and of the users when given; newest
     * first.
     */
    @Override
    public List<TxStudentComment> getTemplateCommentHistory(Long orgId, Long templateId, Long teacherId,
            List<Long> userIds, PageDto pageDto) {
        SingleSqlBuilder<TxStudentComment> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("templateId", templateId);
        if (teacherId != null) {
            builder.eq("creatorTeacherId", teacherId);
        }
        if (userIds != null) {
            builder.in("userId", userIds);
        }
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime", "id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public Integer countComments(Long orgId, Long id, Integer category, Integer type, Integer growth, PageDto pageDto) {
        SingleSqlBuilder<TxStudentComment> builder = createSqlBuilder();
        condition(builder, id, orgId, type, category, growth);
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    @Override
    public List<TxStudentComment> listComments(Long orgId, Long id, Integer category, Integer type, Integer growth,
            PageDto pageDto) {
        return getCommentList(id, orgId, type, category, growth, true, pageDto);
    }

    /**
     * The newest comment of the owner (id of the student type), or null.
     */
    @Override
    public TxStudentComment getRecentComment(Long orgId, Long id, Integer type) {
        SingleSqlBuilder<TxStudentComment> builder = createSqlBuilder();
        condition(builder, id, orgId, type, null, null);
        builder.desc("createTime", "id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Per owner (clue for CONSULT_USER, else user) the time of its last hand-written comment, one page
     * ordered by owner id.
     */
    @Override
    public List<UserLastFollowTime> getLastFollowComment(PageDto pageDto, int type) {
        String owner = type == StudentType.ORG_STUDENTS.getCode() ? "user_id" : "consult_user_id";
        Map<String, Object> param = new HashMap<>();
        param.put("start", pageDto.firstNum());
        param.put("size", pageDto.getPageSize());
        String sql = "SELECT " + owner + " owner_id, max(org_id) org_id, max(create_time) last_time"
                + " FROM yunying.tx_student_comment WHERE " + owner + " > 0 AND isdel = 0 AND is_system = 0"
                + " GROUP BY " + owner + " ORDER BY " + owner + " LIMIT :start, :size";
        List<UserLastFollowTime> list = new ArrayList<>();
        getNamedJdbcTemplate().query(sql, param, rs -> {
            UserLastFollowTime time = new UserLastFollowTime();
            time.setId(rs.getLong("owner_id"));
            time.setOrgId(rs.getLong("org_id"));
            time.setLastFollowTime(rs.getTimestamp("last_time"));
            list.add(time);
        });
        return list;
    }
}
