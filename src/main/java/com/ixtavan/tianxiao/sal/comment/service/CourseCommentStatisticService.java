/*
 * Declares the course comment statistic queries: a page of classes with uncommented lessons, the
 * uncommented lessons of one class, and a page of weekly per-course comment statistics, each
 * scoped by organisation and cascade account.
 */
package com.ixtavan.tianxiao.sal.comment.service;

import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.comment.dto.ClassBasicDto;
import com.ixtavan.tianxiao.sal.comment.dto.LessonBasicDto;
import com.ixtavan.tianxiao.sal.comment.dto.response.CommentCourseStatisticData;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface CourseCommentStatisticService {

    List<ClassBasicDto> listUncommentedClasses(Long orgId, Long cascadeId, String searchKey, PageDto pageDto);

    List<LessonBasicDto> listUncommentedLessonsByClass(Long orgId, Long cascadeId, Long classId);

    List<CommentCourseStatisticData> getByParams(Long orgId, Long cascadeId, TimeRange timeRange, Integer order, String searchKey,
                                                 PageDto pageDto);
}
