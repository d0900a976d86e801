package com.ixtavan.tianxiao.dal.course.dao;

import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroupRelate;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrgCourseGroupRelateDao extends CommonDao<OrgCourseGroupRelate> {
    List<OrgCourseGroupRelate> getOrgCourseGroup(Integer orgId, PageDto pageDto);
    /**
     * The course type comes last here, after the group id, so check the argument order.
     */
    List<Long> getCourseIdsByGroup(Integer groupId, Integer courseType);
    Collection<Long> getCourseIdsByGroups(Collection<Integer> groupIds, Integer courseType);
    OrgCourseGroupRelate getCourseGroupByCourseId(Integer groupId, Integer courseType, Long courseId);

    int getMaxDisplayOrderByExcludeIds(Integer groupId, Collection<Long> excludeCourseIds);

    List<OrgCourseGroupRelate> getGroupByCourseId(Long courseId, Integer courseType);

    List<Integer> getGroupIdByCourseId(Long courseId, Integer courseType);

    /**
     * Takes a Long group id, while the other methods here take Integer.
     */
    void batchAddWeike(Long groupId, Collection<Long> courseIds);

    void deleteGroupOfCourse(Long courseId, Collection<Integer> groupIds, Integer courseType);

    boolean isRecommendTeacher(long teacherId);

    /**
     * Batch form of the check above, returning an Integer per teacher instead of a boolean.
     */
    Map<Long, Integer> isRecommendTeacher(Collection<Long> teacherIds);

	List<OrgCourseGroupRelate> getCourseGroupRelateByGroupIds(List<Integer> groupIds, int status);

	/**
	 * Course ids are Integer here but Long elsewhere in this interface.
	 */
	List<OrgCourseGroupRelate> getCourseGroupRelateByCourseIds(List<Integer> courseIds, int status);

    /**
     * Each course id maps to a set, so repeated group ids for one course collapse.
     */
    Map<Long, Set<Integer>> getCourseGroupMap(Collection<Long> courseIds);

    /**
     * Course id to the names of the not deleted groups of the orgs that hold it.
     */
    Map<Long, List<String>> getCourseGroupName(Collection<Long> orgIds);

    /**
     * Ids of the courses in the not deleted groups of the orgs that have one of the names.
     */
    List<Long> getCourseIdByGroupName(Collection<Long> orgIds, Collection<String> groupNames);

    /**
     * Ids of the courses in the groups.
     */
    List<Long> getCourseIdsByGroupIds(Collection<Long> groupIds);
}
