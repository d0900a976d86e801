package com.ixtavan.tianxiao.dal.course.dao;

import com.ixtavan.tianxiao.dal.course.po.OrgRecommendCourse;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * Courses recommended on orgs' homepages; only not deleted ones are read.
 */
public interface OrgRecommendCourseDao extends CommonDao<OrgRecommendCourse> {

    /** The org's recommended courses, highest display order first. */
    List<OrgRecommendCourse> getRecommendCourseList(Integer orgId);

    /** The org's recommendation of the course (of the type), or null. */
    OrgRecommendCourse getOrgRecommendCourse(Integer orgId, Long courseId, Integer courseType);

    /** Saves the deletion (isDeleted, updateTime) of the recommendation; its display order becomes 0. */
    void removeRecommendCourse(OrgRecommendCourse recommendCourse);

    /** The highest display order of the org's recommendations, leaving out the courses given; 0 for none. */
    int getMaxDisplayOrderByExcludeIds(Long orgId, Collection<Long> excludeCourseIds);

    int getOrgRecommendCourseCount(Integer orgId);
}
