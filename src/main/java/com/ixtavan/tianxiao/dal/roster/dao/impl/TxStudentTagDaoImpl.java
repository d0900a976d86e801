package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentTagDao;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Tags of a student are found by its user id, tags of a clue by the clue id (the student type of the
 * owner decides which).
 */
@Repository
public class TxStudentTagDaoImpl extends JdbcTemplateDaoSupport<TxStudentTag> implements TxStudentTagDao {

    public TxStudentTagDaoImpl() {
        super(TxStudentTag.class);
    }

    private static String ownerProperty(Integer type) {
        return type != null && type == StudentType.ORG_STUDENTS.getCode() ? "userId" : "consultUserId";
    }

    /**
     * The tags of one owner (user id for org students, clue id otherwise) in the org, oldest first.
     */
    @Override
    public List<TxStudentTag> getTags(Long id, Long orgId, Integer type, String... fields) {
        SingleSqlBuilder<TxStudentTag> builder = createSqlBuilder(fields);
        builder.eq(ownerProperty(type), id);
        builder.eq("orgId", orgId);
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The tags of several owners; a null orgId means any org.
     */
    @Override
    public List<TxStudentTag> getTags(Collection<Long> ids, Long orgId, Integer type, String... fields) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxStudentTag> builder = createSqlBuilder(fields);
        builder.in(ownerProperty(type), ids);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The users (students) of the org that carry the tag.
     */
    @Override
    public List<Long> searchByTagValue(Long orgId, String content, String... fields) {
        SingleSqlBuilder<TxStudentTag> builder = createSqlBuilder("userId");
        builder.eq("orgId", orgId);
        builder.eq("content", content);
        builder.gt("userId", 0);
        builder.group("userId");
        return queryForList(builder, Long.class);
    }

    /**
     * Gives the clue's tags the user id of the student it became.
     */
    @Override
    public void updateTag(Long consultUserId, Long userId) {
        Map<String, Object> param = new HashMap<>();
        param.put("consultUserId", consultUserId);
        param.put("userId", userId);
        param.put("now", new Date());
        getNamedJdbcTemplate().update("UPDATE yunying.tx_student_tag SET user_id = :userId, update_time = :now"
                + " WHERE consult_user_id = :consultUserId", param);
    }

    /**
     * Deletes the tags of the student (user id) in the org.
     */
    @Override
    public void delTags(Long userId, Long orgId) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("userId", userId);
        condition.put("orgId", orgId);
        delByCondition(condition);
    }

    /**
     * Deletes the tags of the clue in the org.
     */
    @Override
    public void delTagsByConsulterId(Long consultUserId, Long orgId) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("consultUserId", consultUserId);
        condition.put("orgId", orgId);
        delByCondition(condition);
    }

    /**
     * The owner's tags keyed by content.
     */
    @Override
    public Map<String, TxStudentTag> getAndCachedTags(Long id, Long orgId, Integer type) {
        Map<String, TxStudentTag> map = new HashMap<>();
        for (TxStudentTag tag : getTags(id, orgId, type)) {
            map.put(tag.getContent(), tag);
        }
        return map;
    }

    /**
     * The tag with this id if it belongs to the owner (id of the student type) in the org, else null.
     */
    @Override
    public TxStudentTag getUniqueTag(Long tagId, Long orgId, Integer type, Long ownerId, String... fields) {
        SingleSqlBuilder<TxStudentTag> builder = createSqlBuilder(fields);
        builder.eq("id", tagId);
        builder.eq("orgId", orgId);
        builder.eq(ownerProperty(type), ownerId);
        return uniqueResult(builder);
    }

    /**
     * The org's most used tag contents (used at least minTimes), most used first, at most size; only
     * the content is set.
     */
    @Override
    public List<TxStudentTag> getHotTags(Long orgId, Integer size, Integer minTimes) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("minTimes", minTimes == null ? 1 : minTimes);
        param.put("size", size == null ? 10 : size);
        String sql = "SELECT content, count(id) times FROM yunying.tx_student_tag WHERE org_id = :orgId"
                + " GROUP BY content HAVING count(id) >= :minTimes ORDER BY times DESC, content LIMIT :size";
        List<TxStudentTag> list = new ArrayList<>();
        getNamedJdbcTemplate().query(sql, param, rs -> {
            TxStudentTag tag = new TxStudentTag();
            tag.setOrgId(orgId);
            tag.setContent(rs.getString("content"));
            list.add(tag);
        });
        return list;
    }

    @Override
    public List<TxStudentTag> getTagsByConsultId(Long orgId, Long consultUserId) {
        return getTags(consultUserId, orgId, StudentType.CONSULT_USER.getCode());
    }
}
