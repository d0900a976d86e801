package com.ixtavan.tianxiao.dal.user.dao;

import com.ixtavan.tianxiao.dal.user.po.Student;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * Student profiles (cdb.student), looked up by the student's user id.
 */
public interface StudentDao extends CommonDao<Student> {

    /** The profile of the user, or null. */
    Student getByUserId(Long userId, String... props);

    List<Student> getByUserIds(Collection<Long> userIds, String... props);
}
