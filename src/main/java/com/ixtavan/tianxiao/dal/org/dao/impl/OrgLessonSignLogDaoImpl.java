/*
 * Reads one user's attendance change log rows for one lesson within an org, with all three ids
 * applied as filters together.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignLogDao;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSignLog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the change log of attendance records.
 */
@Repository
public class OrgLessonSignLogDaoImpl extends JdbcTemplateDaoSupport<OrgLessonSignLog> implements OrgLessonSignLogDao {

    public OrgLessonSignLogDaoImpl() {
        super(OrgLessonSignLog.class);
    }

    /**
     * The user's log rows for the lesson, oldest first.
     */
    @Override
    public List<OrgLessonSignLog> getSignLogByLessonUserId(Long orgId, Long lessonId, Long userId, String... cols) {
        // cols narrows the selected columns. With ascending id, the last element of the list is
        // the row with the highest id.
        SingleSqlBuilder<OrgLessonSignLog> builder = createSqlBuilder(cols);
        builder.eq("orgId", orgId);
        builder.eq("lessonId", lessonId);
        builder.eq("userId", userId);
        builder.asc("id");
        return queryList(builder);
    }
}
