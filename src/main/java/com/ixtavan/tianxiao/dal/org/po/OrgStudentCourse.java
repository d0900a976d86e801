/*
 * Maps a row of tts.org_student_course through the ttsDataSource bean rather than the default
 * source. Each row links a student to a course and carries a lesson count, charge unit, status
 * code and delete flag.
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
 * A student enrolled in a course (class).
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_student_course", catalog = "tts")
public class OrgStudentCourse {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "real_course_id")
    private Long realCourseId;

    /**
     * The column is student_id but the field is userId, so Lombok generates getUserId and
     * setUserId. setStudentId below writes the same field.
     */
    @Column(name = "student_id")
    private Long userId;

    @Column(name = "student_name")
    private String studentName;

    @Column(name = "student_mobile")
    private String studentMobile;

    @Column(name = "status")
    private Integer status;

    @Column(name = "lesson_count")
    private Integer lessonCount;

    @Column(name = "charge_unit")
    private Integer chargeUnit;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * The student's user id (same as userId).
     */
    public void setStudentId(Long studentId) {
        // Only this setter is added; there is no getStudentId, so reads go through getUserId.
        this.userId = studentId;
    }
}
