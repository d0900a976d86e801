package com.ixtavan.tianxiao.dal.course.dao;

import com.ixtavan.tianxiao.dal.course.po.OrgCoursePhoto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface OrgCoursePhotoDao extends CommonDao<OrgCoursePhoto> {

    /** The course's photo added last, or null. */
    OrgCoursePhoto getLastAddPhoto(Long courseId);

    /** The photos of the courses, oldest first (so the last one of a course is its latest). */
    List<OrgCoursePhoto> queryByCourseIds(Collection<Long> courseIds);
}
