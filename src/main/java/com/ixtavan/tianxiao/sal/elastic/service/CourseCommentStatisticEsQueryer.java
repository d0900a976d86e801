/*
 * Declares one read of weekly course comment statistics, selected by org, included and excluded
 * course ids, a week end string, an order and a page.
 */
package com.ixtavan.tianxiao.sal.elastic.service;

import com.ixtavan.tianxiao.sal.elastic.dto.CourseCommentStatistic;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

/**
 * The course comment ranking of a week from comments/coursecomment.
 */
public interface CourseCommentStatisticEsQueryer {

    List<CourseCommentStatistic> getCourseCommentStatistic(Long orgId, Collection<Long> courseIds,
            Collection<Long> notInCourseIds, String weekEndStr, Integer order, PageDto pageDto);
}
