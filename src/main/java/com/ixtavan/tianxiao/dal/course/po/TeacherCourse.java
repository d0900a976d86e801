/*
 * Maps rows of cdb.teacher_course, pairing a teacher id with a course id under a generated row id,
 * for the inherited access of TeacherCourseDaoImpl.
 */
package com.ixtavan.tianxiao.dal.course.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A course of a teacher (cdb).
 */
@Data
@Entity
@Table(name = "teacher_course", catalog = "cdb")
public class TeacherCourse {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "teacher_id")
    private Long teacherId;
    @Column(name = "course_id")
    private Long courseId;
}
