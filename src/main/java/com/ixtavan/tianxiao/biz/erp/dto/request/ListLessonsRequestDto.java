/*
 * Holds the filters and result options for a paged lesson list query. Times arrive as epoch
 * milliseconds, and the getters return them as Date objects. When a millisecond value is absent or
 * not positive, a getter returns null or the cached value.
 */
package com.ixtavan.tianxiao.biz.erp.dto.request;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageRequestDto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ListLessonsRequestDto extends PageRequestDto {

    private Long teacherId;//老师ID
    private Long roomId;//教室ID
    private Integer courseType;//课程类型
    private Long studentId;//学生ID;
    private Long courseId;//课程ID
    private Long lessonId;
    private Long commentId;
    private Long startTime;//起始时间，毫秒数
    private Long endTime;//结束时间，毫秒数
    private Long firstLessonStartTime;
    private Long lastLessonStartTime;
    /**
     * Marking these transient keeps them out of Java serialization. The start and end getters fill
     * them.
     */
    private transient Date startTimeDate;//开始时间
    private transient Date endTimeDate;//结束时间
    private boolean needTeacherName;//返回结果是否需要教师姓名，默认不需要
    private boolean needcourseName;//返回结果是否需要课程名称，默认不需要
    private boolean needRoomName;//返回结果是否需要教室名称，默认不需要

    private boolean needSignInfo = true;//返回结果是否需要签到信息
    private boolean teacherLesson = false;//是否是查询代表教师的课节
    private boolean needStudentSignStatus;//返回结果是否需要学生签到状态


    /**
     * Refreshes startTimeDate only for a positive value. For null or zero it returns whatever was
     * cached or set directly, e.g. through setStartTimeDate.
     */
    public Date getStartTime() {
        if (startTime != null && startTime > 0) {
            startTimeDate = new Date(startTime);
        }
        return startTimeDate;
    }

    public Date getEndTime() {
        if (endTime != null && endTime > 0) {
            endTimeDate = new Date(endTime);
        }
        return endTimeDate;
    }

    /**
     * Unlike the start and end getters, these build a new Date on each call and cache nothing.
     */
    public Date getFirstLessonStartTime() {
        if (firstLessonStartTime != null && firstLessonStartTime > 0) {
            return new Date(firstLessonStartTime);
        }
        return null;
    }

    public Date getLastLessonStartTime() {
        if (lastLessonStartTime != null && lastLessonStartTime > 0) {
            return new Date(lastLessonStartTime);
        }
        return null;
    }

}
