/*
 * Repository contract for TeacherClassCourse rows, offering only inherited CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.course.dao;

import com.ixtavan.tianxiao.dal.course.po.TeacherClassCourse;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TeacherClassCourseDao extends CommonDao<TeacherClassCourse> {
}
