package com.ixtavan.tianxiao.dal.user.dao;

import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Teacher profiles (cdb.teacher), looked up by the teacher's user id.
 */
public interface TeacherDao extends CommonDao<Teacher> {

    /** The profile of the user, or null. */
    Teacher getByUserId(Long userId, String... props);

    List<Teacher> getByUserIds(Collection<Long> userIds, String... props);

    /** Teacher ids are the teachers' user ids. */
    List<Teacher> getByTeacherIds(Collection<Long> teacherIds);

    /** User id to real name. */
    Map<Long, String> getTeacherRealNameMap(Collection<Long> userIds);

    /** The teachers among userIds (of the org when orgId is given) whose real name contains name, by real name. */
    List<Teacher> listTeacher(Long orgId, Collection<Long> userIds, String name, PageDto page);

    int countTeacher(Long orgId, Collection<Long> userIds, String name);

    /** The teachers among userIds (of the org when orgId is given) whose real name or mobile contains search. */
    List<Teacher> fuzzyQueryByNameAndMobile(Long orgId, Collection<Long> userIds, String search);
}
