/*
 * Maps a row of tts.org_teacher_lesson through the ttsDataSource bean: one teacher on one lesson
 * of a course, with the teacher's name copied in and a delete flag.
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
 * A teacher's place in a lesson.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_teacher_lesson", catalog = "tts")
public class OrgTeacherLesson {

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

    @Column(name = "teacher_id")
    private Long teacherId;

    /**
     * The name is stored on the row itself, and this class does nothing to refresh it if the
     * teacher's name changes.
     */
    @Column(name = "teacher_name")
    private String teacherName;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
