package com.ixtavan.tianxiao.sal.elastic.service;

import com.ixtavan.tianxiao.sal.elastic.dto.LessonCommentStatistic;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Fills comments/lessoncomment: one document for each lesson with its student count and the counts and score
 * sums of its student and teacher comments.
 */
public interface LessonCommentStatisticEsImporter {

    /** Deletes the documents of lessons that started before the date; the number deleted. */
    int deleteExpiredStatisticByLessonStartTime(Date date);

    /** The lesson's document anew (null for an unknown lesson); immediate: indexed before returning. */
    LessonCommentStatistic syncLessonCommentStatistic(Long orgId, Long lessonId, boolean immediate);

    /** The lessons' documents anew; immediate: indexed before returning, else through the bulk processor. */
    List<LessonCommentStatistic> syncLessonCommentStatistic(Long orgId, Collection<Long> lessonIds, boolean immediate);
}
