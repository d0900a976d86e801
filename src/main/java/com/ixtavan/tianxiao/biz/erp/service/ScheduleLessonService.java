/*
 * Declares lookups of scheduled lessons for a seller: two list queries driven by a lessons request
 * and an isStuTry flag, plus a time-range query that returns plain lesson DTOs.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.TimeRangeRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.ListLessonDtoInfo;

import java.util.List;

public interface ScheduleLessonService {

    ListLessonDtoInfo getScheduleLessons(Long sellerId, ListLessonsRequestDto requestDto, boolean isStuTry);

    ListLessonDtoInfo getSignInScheduleLessons(Long sellerId, ListLessonsRequestDto requestDto, boolean isStuTry);

    /**
     * Overload of getScheduleLessons, chosen by the request type rather than by name.
     */
    List<LessonResponseDto> getScheduleLessons(Long sellerId, TimeRangeRequestDto requestDto);
}
