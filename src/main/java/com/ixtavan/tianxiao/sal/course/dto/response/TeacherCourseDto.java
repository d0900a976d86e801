/*
 * Holds one course's lessons for a teacher, with attendance totals that are worked out from those
 * lessons. Lombok generates the other accessors. Calling setLessons recomputes all four totals, so
 * it overwrites any totals set before it.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import lombok.Data;

@Data
public class TeacherCourseDto {

    private Long courseId;

    private String courseName;
    
    private int lessonCount;

    private int minutes;
    
    private List<OrgTeacherLessonInfoDto> lessons;
    
    private int signCount;
    
    private int studentCount;
    
    private int leaveCount;
    
    private int absentCount;
    
    /**
     * Sorts the caller's list in place by ascending start time and keeps that same list, then adds
     * up each lesson's counts. For example, lessons with student counts 3 and 5 give studentCount
     * 8. A null or empty list sets all four totals to 0.
     */
    public void setLessons(List<OrgTeacherLessonInfoDto> lessons) {
        if(CollectionUtils.isNotEmpty(lessons)) {
            Collections.sort(lessons, new Comparator<OrgTeacherLessonInfoDto>() {
                @Override
                public int compare(OrgTeacherLessonInfoDto o1, OrgTeacherLessonInfoDto o2) {
                    return o1.getStartTime().compareTo(o2.getStartTime());
                }
            });
        }
        this.lessons = lessons;
        
        int tempStudentCount = 0;
        int tempSignCount = 0;
        int tempLeaveCount = 0;
        int tempAbsentCount = 0;
        if(lessons != null) {
            for(OrgTeacherLessonInfoDto lesson : lessons) {
                tempStudentCount += lesson.getStudentCount();
                tempSignCount += lesson.getSignCount();
                tempLeaveCount += lesson.getLeaveCount();
                tempAbsentCount += lesson.getAbsentCount();
            }
        }
        
        this.studentCount = tempStudentCount;
        this.signCount = tempSignCount;
        this.leaveCount = tempLeaveCount;
        this.absentCount = tempAbsentCount;
    }
}
