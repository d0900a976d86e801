package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * One class-hour consumption (kexiao) record of a student for a lesson.
 */
@Data
@Entity
@Table(name = "tx_org_student_kexiao", catalog = "yunying")
public class OrgStudentKexiaoRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "class_id")
    private Long classId;

    @Column(name = "lesson_id")
    private Long lessonId;

    @Column(name = "student_lesson_id")
    private Long studentLessonId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "amount")
    private Long amount;

    @Column(name = "lesson_duration")
    private Integer lessonDuration;

    @Column(name = "charge_unit")
    private Integer chargeUnit;

    @Column(name = "lesson_type")
    private Integer lessonType;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "mark_time")
    private Date markTime;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    @Column(name = "kexiao_duration")
    private Integer kexiaoDuration;

    /** The course type of the class, set by the kexiao computation; not a column of this table. */
    private Integer courseType;

    /**
     * lessonDuration (minutes) in hours, rounded to two decimals; null when lessonDuration is null.
     */
    public Double getLessonDurationHour() {
        return lessonDuration == null ? null : Math.round(lessonDuration * 100 / 60.0) / 100.0;
    }
}
