/*
 * Maps one row of tts.org_lesson_sign through ttsDataSource: the attendance state of one user for
 * one lesson. Each change can be written to OrgLessonSignLog, which repeats orgId, courseId,
 * lessonId, userId, userRole, status, source and cascadeId.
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
 * Attendance (sign) record of a user for a lesson.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_lesson_sign", catalog = "tts")
public class OrgLessonSign {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    /**
     * lessonId matches OrgClassLesson.id (both Long). courseId is kept here as well, so reads by
     * course need no join.
     */
    @Column(name = "lesson_id")
    private Long lessonId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "user_role")
    private Integer userRole;

    @Column(name = "status")
    private Integer status;

    @Column(name = "source")
    private Integer source;

    @Column(name = "cascade_id")
    private Long cascadeId;

    /**
     * An Integer, while userId and the other ids are Long, so a teacher id must fit in an int.
     */
    @Column(name = "teacher_id")
    private Integer teacherId;

    @Column(name = "sign_remark")
    private String signRemark;

    /**
     * An Integer flag and not a boolean, so null, 0 and other values must each be handled.
     */
    @Column(name = "send_to_stu")
    private Integer sendToStu;

    /**
     * The field randomUUID maps to random_uuid, and Lombok names its accessors getRandomUUID and
     * setRandomUUID.
     */
    @Column(name = "random_uuid")
    private String randomUUID;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /** Not persisted: the number (index) of the lesson in its course. */
    private Integer index;

}
