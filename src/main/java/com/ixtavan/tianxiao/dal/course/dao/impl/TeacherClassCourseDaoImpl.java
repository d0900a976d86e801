/*
 * Binds the shared JDBC DAO base to TeacherClassCourse, so all of its data access comes from the
 * inherited generic methods; the class adds no queries of its own.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import com.ixtavan.tianxiao.dal.course.dao.TeacherClassCourseDao;
import com.ixtavan.tianxiao.dal.course.po.TeacherClassCourse;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * Teachers' class courses (cdb.teacher_class_course).
 */
@Repository
public class TeacherClassCourseDaoImpl extends JdbcTemplateDaoSupport<TeacherClassCourse>
        implements TeacherClassCourseDao {

    public TeacherClassCourseDaoImpl() {
        super(TeacherClassCourse.class);
    }
}
