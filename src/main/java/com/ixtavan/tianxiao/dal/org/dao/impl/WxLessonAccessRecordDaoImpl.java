/*
 * Reads lesson access records of one org. The student queries share builder, which filters on the
 * org and sorts by creation time then id, newest first. queryLessonLastAccess instead sorts by id
 * ascending and keeps each student's last record in memory.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxLessonAccessRecordDao;
import com.ixtavan.tianxiao.dal.org.po.WxLessonAccessRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the records of students entering lessons, newest first.
 */
@Repository
public class WxLessonAccessRecordDaoImpl extends JdbcTemplateDaoSupport<WxLessonAccessRecord>
        implements WxLessonAccessRecordDao {

    public WxLessonAccessRecordDaoImpl() {
        super(WxLessonAccessRecord.class);
    }

    /**
     * The student's last entry into a lesson of the course (a list of at most one record).
     */
    @Override
    public List<WxLessonAccessRecord> queryStudentLastAccessLesson(Long orgId, Long studentId, Long courseId) {
        SingleSqlBuilder<WxLessonAccessRecord> builder = builder(orgId);
        builder.eq("studentId", studentId);
        builder.eq("courseId", courseId);
        // With the newest-first order from builder, the one row kept is the latest entry; equal
        // creation times fall back to the higher id.
        builder.setMaxSize(1);
        return queryList(builder);
    }

    /**
     * Each student's last entry into the lesson.
     */
    @Override
    public List<WxLessonAccessRecord> queryLessonLastAccess(Long orgId, Long lessonId) {
        SingleSqlBuilder<WxLessonAccessRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("lessonId", lessonId);
        builder.asc("id");
        Map<Long, WxLessonAccessRecord> last = new LinkedHashMap<>();
        for (WxLessonAccessRecord record : queryList(builder)) {
            // Removing before putting moves the student to the end of the LinkedHashMap, since put
            // on an existing key keeps its old position. For example, ids 1(A), 2(B), 3(A) leave
            // the order B, A; reversed, that gives A then B.
            last.remove(record.getStudentId());
            last.put(record.getStudentId(), record);
        }
        List<WxLessonAccessRecord> result = new ArrayList<>(last.values());
        // Reversal puts the student whose last record has the highest id first.
        Collections.reverse(result);
        return result;
    }

    /**
     * The student's entries into lessons of the course.
     */
    @Override
    public List<WxLessonAccessRecord> queryStudentLesson(Long orgId, Long studentId, Long courseId) {
        SingleSqlBuilder<WxLessonAccessRecord> builder = builder(orgId);
        builder.eq("studentId", studentId);
        builder.eq("courseId", courseId);
        return queryList(builder);
    }

    private SingleSqlBuilder<WxLessonAccessRecord> builder(Long orgId) {
        SingleSqlBuilder<WxLessonAccessRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.desc("createTime", "id");
        return builder;
    }
}
