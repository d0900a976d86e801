package com.ixtavan.tianxiao.sal.elastic.service;

import java.util.Collection;
import java.util.Date;

/**
 * Fills comments/coursecomment: one document for each course and week, summed from the lessoncomment documents.
 */
public interface CourseCommentStatisticEsImporter {

    /** Marks the courses' documents deleted. */
    void delDocByOrgIdCourseIds(Long orgId, Collection<Long> courseIds);

    /** Deletes the documents synced before the date; the number deleted. */
    int delExpiredCourseCommentStatisticBySyncDate(Date syncDate);

    /** The org's course documents of the week. */
    void syncCourseStatistic(Long orgId, Date weekStart, Date weekEnd, Date syncDate);
}
