/*
 * Reads the comment reminder SMS counters through the sqlbuilder on JdbcTemplateDaoSupport.
 * getSendMap adds up the send counts per user for one lesson, so rows of several roles for the
 * same user fold into one total. getCommentSms fetches a single row by org, lesson, user and
 * optional role. Neither method writes.
 */
package com.ixtavan.tianxiao.dal.comment.dao.impl;

import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentSmsDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonCommentSms;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the comment reminder SMS counters: one row per org, lesson, user and user role.
 */
@Repository
public class OrgLessonCommentSmsDaoImpl extends JdbcTemplateDaoSupport<OrgLessonCommentSms>
        implements OrgLessonCommentSmsDao {

    public OrgLessonCommentSmsDaoImpl() {
        super(OrgLessonCommentSms.class);
    }

    /**
     * Reminders sent per user for the lesson; a null userRole keeps all roles.
     */
    @Override
    public Map<Long, Integer> getSendMap(Long orgId, Long lessonId, Collection<Long> userIds, Integer userRole) {
        Map<Long, Integer> result = new HashMap<>();
        // A null or empty userIds returns an empty map without querying, rather than running an IN
        // over nothing.
        if (CollectionUtils.isEmpty(userIds)) {
            return result;
        }
        // Only userId and send are selected, so the other fields of the returned beans stay unset.
        SingleSqlBuilder<OrgLessonCommentSms> builder = createSqlBuilder("userId", "send");
        builder.eq("orgId", orgId);
        builder.eq("lessonId", lessonId);
        builder.in("userId", userIds);
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        for (OrgLessonCommentSms sms : queryList(builder)) {
            Integer prev = result.get(sms.getUserId());
            // The first row of a user stores its send as is, which may be null; a null send keeps
            // prev. Otherwise the counts add up, so prev 2 and send 3 give 5.
            result.put(sms.getUserId(), prev == null ? sms.getSend() : sms.getSend() == null ? prev : prev + sms.getSend());
        }
        return result;
    }

    @Override
    public OrgLessonCommentSms getCommentSms(Long orgId, Long lessonId, Long userId, Integer userRole) {
        SingleSqlBuilder<OrgLessonCommentSms> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("lessonId", lessonId);
        builder.eq("userId", userId);
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        // With a null userRole several rows can match; setMaxSize(1) lets uniqueResult return just
        // one of them.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
