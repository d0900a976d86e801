package com.ixtavan.tianxiao.dal.user.dao;

import com.ixtavan.tianxiao.dal.user.po.TeacherModified;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * Edited teacher profiles (cdb.teacher_modified), looked up by the teacher's user id.
 */
public interface TeacherModifiedDao extends CommonDao<TeacherModified> {

    /** The edited profile of the user, or null. */
    TeacherModified getByUserId(Long userId, String... props);
}
