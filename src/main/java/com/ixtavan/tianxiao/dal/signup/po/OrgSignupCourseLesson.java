/*
 * Maps one lesson-consumption row of table tx_signup_course_lesson in catalog yunying, linking a
 * signup course to its org, student user, class and org course. Lombok @Data supplies the
 * accessors. The static factory seeds a new row from a signup course with zeroed counters, so
 * callers fill in the lesson-specific fields afterwards.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Entity
@Table(name = "tx_signup_course_lesson", catalog = "yunying")
@Data
public class OrgSignupCourseLesson {
    /**
     * Copies org, user, class and charge unit straight from the signup course; the signup course's
     * own id becomes signupCourseId. It leaves lessonId, lessonType, kexiaoStatus and createTime
     * null.
     */
    public static OrgSignupCourseLesson create(OrgSignupCourse signupCourse) {
        
        OrgSignupCourseLesson courseLesson = new OrgSignupCourseLesson();
        courseLesson.setOrgId(signupCourse.getOrgId());
        courseLesson.setSignupCourseId(signupCourse.getId());
        courseLesson.setUserId(signupCourse.getUserId());
        
        courseLesson.setClassId(signupCourse.getClassId());
        // Takes the signup course's org course id, not its own id.
        courseLesson.setCourseId(signupCourse.getOrgCourseId());
        
        courseLesson.setChargeUnit(signupCourse.getChargeUnit());
        // lessonDuration and amount are boxed, so the explicit zeros keep them non-null;
        // lessonCount is a primitive and would be 0 regardless.
        courseLesson.setLessonCount(0);
        courseLesson.setLessonDuration(0);
        courseLesson.setAmount(0l);
        
        return courseLesson;
    }
    
    
    /**
     * Primitive long, so an unsaved instance reads 0 rather than null.
     */
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column
    private Long signupCourseId;
    
    @Column
    private Long userId;

    @Column
    private Long classId;

    @Column
    private Long courseId; // org course id

    @Column
    private Long lessonId;

    @Column
    private Integer lessonType;

    @Column
    private Integer chargeUnit;

    @Column
    private Integer kexiaoStatus;

    @Column
    private Integer lessonDuration;

    @Column
    private Long amount;

    @Column
    private Date createTime;

    private int lessonCount; // 课次


}
