/*
 * Manages an org's course groups: naming, listing with or without course counts, and ordering by
 * displayOrder, where a new group goes either after the highest order or before the first listed
 * group. Group lookups by id or by course keep only groups of the given org that are not deleted,
 * and modify throws IllegalArgumentException when the group fails that check.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroup;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgCourseGroupDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseGroupService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The course groups of an org (yunying.org_course_group) and the groups a course is in
 * (org_course_group_relate, courses of type ORG_COURSE). A course in no group has an empty list of groups.
 */
@Service
public class OrgCourseGroupServiceImpl implements OrgCourseGroupService {

    @Autowired
    private OrgCourseGroupDao orgCourseGroupDao;
    @Autowired
    private OrgCourseGroupRelateDao orgCourseGroupRelateDao;

    @Override
    public void modify(Integer orgId, Integer groupId, String name) {
        // Throws before any write when the group is missing, deleted or owned by another org.
        OrgCourseGroup group = getOrgGroup(orgId, groupId);
        group.setName(name);
        group.setUpdateTime(new Date());
        orgCourseGroupDao.update(group, "name", "updateTime");
    }

    @Override
    public Integer add(Integer orgId, String name) {
        return addLast(orgId, name);
    }

    @Override
    public List<OrgCourseGroupDto> list(Integer orgId) {
        List<OrgCourseGroup> groups = orgCourseGroupDao.getOrgCourseGroupList(orgId);
        // Groups with no entry in the count map show a count of 0.
        Map<Integer, Integer> counts = orgCourseGroupDao.getCourseCountMap(orgId, null, null);
        List<OrgCourseGroupDto> result = new ArrayList<>();
        for (OrgCourseGroup group : groups) {
            OrgCourseGroupDto dto = toDto(group);
            dto.setCourseCount(counts.getOrDefault(group.getId(), 0));
            result.add(dto);
        }
        return result;
    }

    @Override
    public List<OrgCourseGroupDto> listNoCount(Integer orgId) {
        return toDtos(orgCourseGroupDao.getOrgCourseGroupList(orgId));
    }

    @Override
    public Integer delete(Integer groupId) {
        throw new UnsupportedOperationException("OrgCourseGroupService.delete has no caller in the project");
    }

    /** The groups get display orders 1, 2, ... in the order given. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void order(Collection<Integer> groupIds) {
        // Orders start at 1 and follow the iteration order of groupIds, so [9, 4] gives group 9
        // order 1 and group 4 order 2.
        int displayOrder = 1;
        for (Integer groupId : groupIds) {
            // Each update writes only displayOrder and updateTime, with a fresh Date for each row.
            orgCourseGroupDao.update(ImmutableMap.<String, Object>of("id", groupId, "displayOrder", displayOrder++,
                    "updateTime", new Date()), "displayOrder", "updateTime");
        }
    }

    @Override
    public List<OrgCourseGroupDto> getByCourseId(Long orgId, Long courseId) {
        // Only relations of type ORG_COURSE are read.
        List<Integer> groupIds = orgCourseGroupRelateDao.getGroupIdByCourseId(courseId, CourseType.ORG_COURSE.getCode());
        List<OrgCourseGroupDto> result = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(groupIds)) {
            for (OrgCourseGroup group : orgCourseGroupDao.getByIds(groupIds)) {
                // Groups of other orgs, and deleted ones, are left out of the result.
                if (isOrgGroup(orgId, group)) {
                    result.add(toDto(group));
                }
            }
        }
        return result;
    }

    @Override
    public List<OrgCourseGroupDto> getByGroupIds(Long orgId, List<Long> groupIds) {
        if (CollectionUtils.isEmpty(groupIds)) {
            // This empty list is immutable, while the empty lists from getByCourseId are new
            // ArrayLists.
            return Collections.emptyList();
        }
        List<OrgCourseGroupDto> result = new ArrayList<>();
        for (OrgCourseGroup group : orgCourseGroupDao.getByIds(groupIds)) {
            if (isOrgGroup(orgId, group)) {
                result.add(toDto(group));
            }
        }
        return result;
    }

    @Override
    public Integer addLast(Integer orgId, String groupName) {
        // max starts at 0 and null orders count as 0, so the first group of an org gets order 1.
        // Orders 1 and 3 give the new group 4.
        int max = 0;
        for (OrgCourseGroup group : orgCourseGroupDao.getOrgCourseGroupList(orgId)) {
            max = Math.max(max, group.getDisplayOrder() == null ? 0 : group.getDisplayOrder());
        }
        return save(orgId, groupName, max + 1);
    }

    @Override
    public Integer addFirst(Integer orgId, String groupName) {
        List<OrgCourseGroup> groups = orgCourseGroupDao.getOrgCourseGroupList(orgId);
        // Treats the first listed group's order as the smallest, so the list must come back in
        // ascending displayOrder. An empty list or a null order gives 0, a first order of 1 gives
        // 0, and 0 gives -1, so orders can go below zero.
        int min = groups.isEmpty() || groups.get(0).getDisplayOrder() == null ? 1 : groups.get(0).getDisplayOrder();
        return save(orgId, groupName, min - 1);
    }

    @Override
    public List<OrgCourseGroupDto> list(Integer orgId, String searchName, PageDto pageDto) {
        throw new UnsupportedOperationException("OrgCourseGroupService.list(orgId, searchName, page) has no caller in the project");
    }

    private Integer save(Integer orgId, String name, int displayOrder) {
        OrgCourseGroup group = new OrgCourseGroup();
        group.setOrgId(orgId);
        group.setName(name);
        group.setDisplayOrder(displayOrder);
        group.setIsDeleted(DeleteStatus.NORMAL.getValue());
        group.setCreateTime(new Date());
        group.setUpdateTime(group.getCreateTime());
        orgCourseGroupDao.save(group);
        // The id is read after save, so save has to fill it in on the group.
        return group.getId();
    }

    private OrgCourseGroup getOrgGroup(Integer orgId, Integer groupId) {
        OrgCourseGroup group = orgCourseGroupDao.getById(groupId);
        if (group == null || !isOrgGroup(orgId.longValue(), group)) {
            throw new IllegalArgumentException("course group " + groupId + " is not a group of org " + orgId);
        }
        return group;
    }

    private boolean isOrgGroup(Long orgId, OrgCourseGroup group) {
        // A group counts as live unless isDeleted equals DELETED, so a null isDeleted is live; a
        // null group orgId never matches.
        return group.getOrgId() != null && group.getOrgId().longValue() == orgId
                && !Integer.valueOf(DeleteStatus.DELETED.getValue()).equals(group.getIsDeleted());
    }

    private List<OrgCourseGroupDto> toDtos(List<OrgCourseGroup> groups) {
        List<OrgCourseGroupDto> result = new ArrayList<>();
        for (OrgCourseGroup group : groups) {
            result.add(toDto(group));
        }
        return result;
    }

    private OrgCourseGroupDto toDto(OrgCourseGroup group) {
        OrgCourseGroupDto dto = new OrgCourseGroupDto();
        dto.setGroupId(group.getId());
        dto.setGroupName(group.getName());
        dto.setDisplayOrder(group.getDisplayOrder());
        // Course counts are not set here; list adds them afterwards.
        return dto;
    }
}
