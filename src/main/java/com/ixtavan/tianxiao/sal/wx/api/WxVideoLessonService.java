/*
 * Declares the operations for video lesson records: create them, update, delete or fetch them by
 * lesson id within an org, save or update them from a WxCourseLessonDto, and look up several
 * lessons of one org as a map.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxVideoLesson;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseLessonDto;

import java.util.Collection;
import java.util.Map;

public interface WxVideoLessonService {
    void create(WxVideoLesson wxVideoLesson);

    boolean updateByLessonId(WxVideoLesson wxVideoLesson);

    boolean delByLessonId(Long orgId, Long lessonId);

    WxVideoLesson getByLessonId(Long orgId, Long lessonId);

    void saveByWxCourseLessonDto(WxCourseLessonDto wxCourseLessonDto);

    boolean updateByWxCourseLessonDto(WxCourseLessonDto wxCourseLessonDto);

    Map<Long,WxVideoLesson> queryMapByOrgLessonId(Long orgId, Collection<Long> lessonIds);
}
