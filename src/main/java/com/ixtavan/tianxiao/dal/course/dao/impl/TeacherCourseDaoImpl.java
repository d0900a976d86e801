/*
 * Binds the shared JDBC DAO base to TeacherCourse; every read and write goes through the inherited
 * generic methods, as no query is added here.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import com.ixtavan.tianxiao.dal.course.dao.TeacherCourseDao;
import com.ixtavan.tianxiao.dal.course.po.TeacherCourse;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * Teachers' courses (cdb.teacher_course).
 */
@Repository
public class TeacherCourseDaoImpl extends JdbcTemplateDaoSupport<TeacherCourse> implements TeacherCourseDao {

    public TeacherCourseDaoImpl() {
        super(TeacherCourse.class);
    }
}
