/*
 * Declares the contract for one organization's class lessons: creating, listing, showing, editing,
 * deleting, signing in and exporting them. Most methods take orgId first, which scopes the call to
 * one organization. Query methods return DTOs for calendar, timetable, schedule and student-center
 * views, while the export methods write straight to an HttpServletResponse. Batch edits are chosen
 * by a BatchOperateType, and fast sign-in has its own create and edit methods that work on lists
 * of time ranges and request DTOs.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.request.AddCourseLessonRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.AddCourseLessonRequestDtoForPC;
import com.ixtavan.tianxiao.biz.erp.dto.request.EditLessonRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.FastSignInLessonEditRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.FastSignInLessonsEditRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonCalendarResponse;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonConflictCheckListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonTimeTableResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.StudentCenterLessonDetailDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.DayScheduleDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonScheduleInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.NameAndIdDto;
import com.ixtavan.tianxiao.biz.erp.enums.BatchOperateType;
import com.ixtavan.tianxiao.dal.org.dto.DropDownListRequestDto;
import com.ixtavan.tianxiao.dal.org.dto.TimeTableRequestDto;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.course.dto.HeaderDto;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CourseLessonService {

    /**
     * Returns lessons between startTime and endTime, optionally narrowed to one teacher, one room
     * or one course type.
     */
    LessonCalendarResponse getLessonCalendar(Long orgId, Date startTime, Date endTime, Long teacherId, Long roomId, Integer courseType);

    /**
     * startTime and endTime bound the lessons to add, and req supplies their details; the PC
     * variant below takes the same window with its own request type.
     */
    void addClassLessons(Long orgId, Date startTime, Date endTime, AddCourseLessonRequestDto req);

    void addClassLessonsForPC(Long orgId, Date startTime, Date endTime, AddCourseLessonRequestDtoForPC req);

    /**
     * includeDelCourse is handed on to queryLesson, which does not read it.
     */
    ListLessonResponseDto listLessons(Long orgId, ListLessonsRequestDto req, boolean includeDelCourse);

    /**
     * Takes the same request type as listLessons but returns timetable rows, the element type that
     * export accepts.
     */
    List<LessonTimeTableResponseDto> queryTimeTable(Long orgId, ListLessonsRequestDto req);
    
    /**
     * The three lessonDetail overloads return different views: timetable, student center (with
     * smsToken) and schedule.
     */
    LessonTimeTableResponseDto lessonDetail(Long orgId, Long lessonId, boolean needStudentSign);
  
    StudentCenterLessonDetailDto lessonDetail(Long orgId, Long lessonId, String smsToken, boolean needStudentSign);

    LessonScheduleInfoDto lessonDetail(Long orgId, Long lessonId);
    
    void editLesson(Long orgId, EditLessonRequestDto req);

    void delLesson(Long orgId, Long lessonId);

    /**
     * Returns the same type as the timetable lessonDetail but takes no needStudentSign flag.
     */
    LessonTimeTableResponseDto lessonInfo(Long orgId, Long lessonId);

    Long getTeacherId(Long orgId, Long lessonId);

    /**
     * Gathers user ids across every lesson in lessonIds into one List; a List return type does not
     * promise unique ids.
     */
    List<Long> getLessonStudentUserIds(Long orgId, Collection<Long> lessonIds);

    /**
     * Receives the rows to write as a parameter instead of fetching them, and writes them to
     * response.
     */
    void export(HttpServletResponse response, Long orgId, ListLessonsRequestDto request,List<LessonTimeTableResponseDto> list);
    
    /**
     * One of the few methods here that takes no orgId.
     */
    HeaderDto getHeaderInfo();
    /**
     * 删除/编辑课程
     * @param orgId
     * @param courseId
     * @param lessonIds
     * @param type
     * @param content
     */
    void batchOperateLesson(Long orgId, Long courseId, List<Long> lessonIds, BatchOperateType type, String content);

    /**
     * Takes the same request and returns the same response as listLessons, but has no
     * includeDelCourse flag.
     */
    ListLessonResponseDto queryCourseLessons(Long orgId, ListLessonsRequestDto req);

    /**
     * Returns schedule entries, the same type the two-argument lessonDetail returns, paged by
     * pageDto.
     */
    List<LessonScheduleInfoDto> queryCourseLessonsByParams(Long orgId, TimeTableRequestDto requestDto,
        PageDto pageDto);

    /**
     * Returns day-grouped rows for req; exportSchedule below takes the servlet request and
     * response and writes the file itself.
     */
    List<DayScheduleDto> getExportSchedule(Long orgId, TimeTableRequestDto req);

    void exportSchedule(HttpServletRequest request, HttpServletResponse response, Long orgId,
        TimeTableRequestDto requestDto);

    /**
     * Uses the same request and response types as listLessons.
     */
    ListLessonResponseDto listSignInLessons(Long orgId, ListLessonsRequestDto req);

    /**
     * Creates lessons for courseId from lessonTimeRanges with the given students and returns
     * lesson ids.
     */
    List<Long> addClassLessonsBatchForFastSignIn(Long orgId, Long courseId, List<TimeRange> lessonTimeRanges,Collection<Long> studentIds);

    /**
     * Neither batchEditLessonsForFastSignIn overload takes an orgId parameter; one takes a wrapper
     * DTO and the other a list of per-lesson DTOs.
     */
    void batchEditLessonsForFastSignIn(FastSignInLessonsEditRequestDto req);

    void batchEditLessonsForFastSignIn(List<FastSignInLessonEditRequestDto> requestDtos);

    /**
     * The findLessonBaseInfo methods differ only in filter: lesson ids with a time window, an end
     * time, or a time range; all are paged by pageDto.
     */
    List<LessonResponseDto> findLessonBaseInfoByLessonIds(Long orgId, Long courseId, List<Long> lessonIds, Date startTime, Date endTime, PageDto pageDto);

    List<LessonResponseDto> findLessonBaseInfoByEndTime(Long orgId, Long courseId, Date endTime, PageDto pageDto);

    /**
     * Turns lesson rows that are already loaded into the same LessonResponseDto the finder methods
     * return.
     */
    List<LessonResponseDto> buildLessonBaseInfoList(Long orgId, List<OrgClassLesson> lessonList);

    /**
     * Returns name-and-id pairs for the calendar query's drop-down filters.
     */
    List<NameAndIdDto> getLessonCalendarQueryDropDownList(Long orgId, DropDownListRequestDto reqDto);
    
    /**
     * Checks the given lesson data and returns the conflicts found as a list DTO.
     */
    LessonConflictCheckListDto lessonConflictCheck(Long orgId, LessonConflictCheckDto lessonConflictCheckDto);

    /**
     * Takes no arguments, not even orgId.
     */
    void flushConflictData();

	List<LessonResponseDto> findLessonBaseInfoByTimeRange(Long orgId, Date startTime, Date endTime, PageDto pageDto);

	/**
	 * cascadeId is the staff sub-account and delIds the courses left out; lessons are limited to the
	 * from-to window and paged.
	 */
	List<OrgClassLesson> listStaffClassLessons(Long orgId, Integer cascadeId, List<Long> delIds, Date from, Date to, PageDto pageDto);

	/**
	 * Takes the same cascadeId as listStaffClassLessons, with a Set of course ids, and returns
	 * nothing.
	 */
	void handleStaffCourseIds(Long orgId, Integer cascadeId, Set<Long> courseIds);
}
