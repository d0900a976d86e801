package com.ixtavan.tianxiao.sal.signup.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * What a student can move when transferring out of a class: the class figures, the orders that still
 * have lessons to arrange, and the unstarted lessons. Amounts in fen.
 */
@Data
public class TransferClassOption {

    private CourseStat courseStat;
    private List<SignupCourse> signupCourses = new ArrayList<>();
    private List<StudentLesson> lessons = new ArrayList<>();

    public void addSignupCourse(Long purchaseId, long leftNumber, Date createTime, long leftAmount) {
        SignupCourse course = new SignupCourse();
        course.setPurchaseId(purchaseId);
        course.setLeftNumber(leftNumber);
        course.setCreateTime(createTime);
        course.setLeftAmount(leftAmount);
        signupCourses.add(course);
    }

    public void addStudentLesson(Long studentLessonId, Long amount, Integer lessonType, OrgClassLesson classLesson) {
        StudentLesson lesson = new StudentLesson();
        lesson.setStudentLessonId(studentLessonId);
        lesson.setAmount(amount);
        lesson.setLessonType(lessonType);
        lesson.setLessonId(classLesson.getId());
        lesson.setNumber(classLesson.getNumber());
        lesson.setStartTime(classLesson.getStartTime());
        lesson.setEndTime(classLesson.getEndTime());
        lessons.add(lesson);
    }

    /** The class and the student's figures in it. */
    @Data
    public static class CourseStat {
        private Long courseId;
        private Long classId;
        private String courseName;
        private Integer courseType;
        private Integer chargeUnit;
        private Integer chargeMode;
        private String headTeacher;
        private long totalNumber;
        private long finishNumber;
        private long totalLeftNumber;
        private long leftAmount;
        /** Bought but not yet arranged. */
        private long leftNumber;
        /** Lessons that can be moved. */
        private int lessonNumber;
    }

    /** An order of the course with lessons left to arrange. */
    @Data
    public static class SignupCourse {
        private Long purchaseId;
        private long leftNumber;
        private long leftAmount;
        private Date createTime;
    }

    /** An unstarted lesson of the student in the class. */
    @Data
    public static class StudentLesson {
        private Long studentLessonId;
        private Long lessonId;
        private Integer number;
        private Date startTime;
        private Date endTime;
        private Integer lessonType;
        private Long amount;
    }
}
