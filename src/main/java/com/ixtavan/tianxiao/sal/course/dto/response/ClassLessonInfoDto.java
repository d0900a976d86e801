/*
 * Serializable per-lesson view of a class schedule, filled through Lombok accessors, with two
 * hand-written members: setting the start time also derives the weekday, and reading the lesson
 * type folds every free variant into one code.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ClassLessonInfoDto implements Serializable {

    private static final long serialVersionUID = 5877701720695650405L;

    private Long lessonId;

    private String lessonName;

    private Integer index;

    private Integer status; // 课次状态

    private Date startTime;

    private Integer weekDay;

    private Date endTime;

    private Boolean hasComment;

    /**
     * Starts at 0 rather than null, so an object whose caller never sets it still reports a value.
     */
    private Integer isOver = 0;

    private String teacherName;

    private String roomName;

    private String courseName;

    private Integer signStatus; // 老师课程报告状态：01=未报告,02=已提交,03=已暂存,04=未报告已完成,05=已退款
    
    private String signStatusStr; // 报告状态str
    
    private String kexiaoMoney; // 课耗

    private Integer kexiaoStatus; // 课耗状态

    private String tipInfo; // 已排课/补缺课

    /**
     * Defaults to -1, which the getter returns unchanged unless LessonType.isFree reports it as a
     * free type.
     */
    private Integer lessonType = -1; // 课程类型

    /**
     * Replaces the Lombok setter so weekDay always follows the latest start time; calling
     * setWeekDay afterwards can still make them disagree.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
        weekDay = DateUtil.getWeekDay(startTime);
    }

    /**
     * Any lesson type that LessonType.isFree accepts is reported as the single FREE code, so
     * callers need not tell free variants apart.
     */
    public Integer getLessonType() {
        if(com.ixtavan.tianxiao.constant.LessonType.isFree(lessonType)){
            return com.ixtavan.tianxiao.constant.LessonType.FREE.getCode();
        }
        return lessonType;
    }
}
