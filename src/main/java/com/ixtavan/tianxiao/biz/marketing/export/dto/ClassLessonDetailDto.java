/*
 * Builds an export row for one lesson from an OrgClassLesson, an attendance count and looked-up
 * names, turning its start and end instants into a date string and two time strings. Lesson id,
 * index and the names go into fields inherited from ClassLessonInfoDto.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.sal.course.dto.response.ClassLessonInfoDto;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public class ClassLessonDetailDto extends ClassLessonInfoDto {

    /**
     * 实到
     */
    private Integer studentTotal;

    /**
     * 日期
     */
    private String beginDate;

    /**
     * 开始时间
     */
    private String start;

    /**
     * 结束时间
     */
    private String end;


    /**
     * A null orgClassLesson, or one with a null start or end time, makes this throw
     * NullPointerException.
     */
    public static ClassLessonDetailDto buildClassLessonDetailDto(OrgClassLesson orgClassLesson, Integer studentTotal, String roomName, String teacherName, String courseName) {
        ClassLessonDetailDto classLessonDetailDto = new ClassLessonDetailDto();
        // Null attendance becomes 0 and null teacher or room names become empty strings, while
        // courseName is passed through and may stay null.
        classLessonDetailDto.setStudentTotal(studentTotal == null ? 0 : studentTotal);
        classLessonDetailDto.setLessonId(orgClassLesson.getId());

        Date startTime = orgClassLesson.getStartTime();
        Date endTime = orgClassLesson.getEndTime();

        // Fresh formatters are made on each call, so no SimpleDateFormat instance is shared
        // between calls; both use the JVM default time zone.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        // The date comes from the start time only, so a lesson ending after midnight still shows
        // its start day.
        classLessonDetailDto.setBeginDate(sdf1.format(startTime));  //日期
        classLessonDetailDto.setStart(sdf2.format(startTime));      //上课开始时间
        classLessonDetailDto.setEnd(sdf2.format(endTime));          //上课结束时间
        classLessonDetailDto.setIndex(orgClassLesson.getNumber());  //第几节
        classLessonDetailDto.setTeacherName(teacherName == null ? "" : teacherName);
        classLessonDetailDto.setRoomName(roomName == null ? "" : roomName);
        classLessonDetailDto.setCreateTime(orgClassLesson.getCreateTime());
        classLessonDetailDto.setCourseName(courseName);

        return classLessonDetailDto;
    }

    @Getter
    @Setter
    private Date createTime;



    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStart() {
        return start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEnd() {
        return end;
    }

    public void setStudentTotal(Integer studentTotal) {
        this.studentTotal = studentTotal;
    }

    public Integer getStudentTotal() {
        return studentTotal;
    }
}
