/*
 * Maps a row of tts.org_student_lesson through the ttsDataSource bean. Each row is one student's
 * entry in one lesson of a course, with the lesson type, the lesson and kexiao durations, the
 * kexiao, start and delete status codes, and a copy of the student's name and mobile.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A student's place in a lesson.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_student_lesson", catalog = "tts")
public class OrgStudentLesson {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "lesson_id")
    private Long lessonId;

    /**
     * The column is student_id but the field is userId, as in OrgStudentCourse, so the accessors
     * are getUserId and setUserId.
     */
    @Column(name = "student_id")
    private Long userId;

    @Column(name = "student_name")
    private String studentName;

    @Column(name = "student_mobile")
    private String studentMobile;

    @Column(name = "lesson_type")
    private Integer lessonType;

    @Column(name = "lesson_duration")
    private Integer lessonDuration;

    /**
     * kexiaoDuration is kept apart from lessonDuration, so the two can hold different values; do
     * not assume they are equal.
     */
    @Column(name = "kexiao_duration")
    private Integer kexiaoDuration;

    @Column(name = "kexiao_status")
    private Integer kexiaoStatus;

    @Column(name = "start_status")
    private Integer startStatus;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
