package com.ixtavan.tianxiao.dal.course.dao;

import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroup;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgCourseGroupDao extends CommonDao<OrgCourseGroup> {
    /**
     * list org course group
     */
    List<OrgCourseGroup> getOrgCourseGroupList(Integer orgId);

    /**
     * Paged by pageDto, while getOrgCourseGroupList(Integer) returns every group at once.
     */
    List<String> getDistinctSubject(Integer orgId, PageDto pageDto);

    int countByName(Integer orgId, String name);

    /**
     * 获取各分类下课程的数量
     * 
     * @param teacherIds 老师ids
     * @param groupIds 分类ids
     */
    public Map<Integer, Integer> getCourseCountMap(Integer orgId, Collection<Long> teacherIds, Collection<Integer> groupIds);
    
    List<Integer> getOrgCourseGroupIdList(Integer orgId);

    /**
     * Takes Long arguments, unlike the Integer orgId used by the other methods here.
     */
    void refreshOrgCourseGroup(Long orgId, Long linkId);
    
    /**
     * Also filters by subject and pages the result.
     */
    List<OrgCourseGroup> getOrgCourseGroupList(Integer orgId, String subject, PageDto pageDto);

    /**
     * The not deleted groups of the orgs.
     */
    List<OrgCourseGroup> getBathCourseGroupList(Collection<Long> orgIds);

    /**
     * The ids of the not deleted groups of the orgs.
     */
    List<Long> getOrgsCourseGroupList(Collection<Long> orgIds);
}
