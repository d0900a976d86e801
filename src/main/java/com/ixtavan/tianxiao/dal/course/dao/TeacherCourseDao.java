/*
 * Repository contract for TeacherCourse rows, offering only inherited CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.course.dao;

import com.ixtavan.tianxiao.dal.course.po.TeacherCourse;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TeacherCourseDao extends CommonDao<TeacherCourse> {
}
