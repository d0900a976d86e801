package com.ixtavan.tianxiao.sal.elastic.service;

import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;

import java.util.Collection;

/**
 * Sums over comments/lessoncomment.
 */
public interface LessonCommentStatisticEsQueryer {

    /** The student comments of the lessons that started in the range. */
    Long commentCountTimeRange(Long orgId, Collection<Long> lessonIds, TimeRange timeRange);

    /** The average student comment score of the lessons that started in the range. */
    Long avgScoreTimeRange(Long orgId, Collection<Long> lessonIds, TimeRange timeRange);
}
