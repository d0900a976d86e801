/*
 * Maps rows of cdb.teacher_class_course with only a generated id and an organization number, for
 * the inherited access of TeacherClassCourseDaoImpl.
 */
package com.ixtavan.tianxiao.dal.course.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A class course of a teacher (cdb).
 */
@Data
@Entity
@Table(name = "teacher_class_course", catalog = "cdb")
public class TeacherClassCourse {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "organization_number")
    private Integer organizationNumber;
}
