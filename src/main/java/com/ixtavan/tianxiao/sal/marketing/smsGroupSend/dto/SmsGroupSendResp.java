/*
 * Holds the result of resolving a group-send target: the matched students and courses and their
 * totals, with generated getters and hand-written setters.
 */
package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class SmsGroupSendResp {
    
    /**
     * The totals are set separately from the lists, and nothing here keeps them equal to the list
     * sizes.
     */
    @Getter
    private Integer totalStuCount;
    @Getter
    private Integer totalCourseCount;
    
    @Getter
    private List<StudentDto> students;
    @Getter
    private List<CourseDto> courses;
    
    public void setTotalStuCount(Integer totalStuCount) {
        this.totalStuCount = totalStuCount;
    }
    
    public void setTotalCourseCount(Integer totalCourseCount) {
        this.totalCourseCount = totalCourseCount;
    }
    
    public void setStudents(List<StudentDto> students) {
        this.students = students;
    }
    
    public void setCourses(List<CourseDto> courses) {
        this.courses = courses;
    }
}
