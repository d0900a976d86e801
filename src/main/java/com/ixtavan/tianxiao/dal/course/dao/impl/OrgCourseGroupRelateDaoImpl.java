/*
 * Manages the links between course groups and courses: it reads them by group, course or org,
 * appends courses to a group with rising display orders, and soft-deletes links by setting
 * is_deleted. Single-table reads go through normalBuilder, which filters on the link's own
 * is_deleted. Reads needing the group's org or name, and the bulk soft-delete, use named-parameter
 * SQL joined with the group table. batchAddWeike first loads the group's present courses and its
 * top display order, then numbers new rows after that. Two methods query the org teacher
 * recommendation table instead of the link table.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroupRelate;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Courses in course groups (yunying.org_course_group_relate). Only not deleted rows (and groups) are read.
 */
@Repository
public class OrgCourseGroupRelateDaoImpl extends JdbcTemplateDaoSupport<OrgCourseGroupRelate>
        implements OrgCourseGroupRelateDao {

    /**
     * Catalog-qualified table names used to build the handwritten SQL below.
     */
    private static final String GROUPS = "yunying.org_course_group";
    private static final String RELATES = "yunying.org_course_group_relate";

    public OrgCourseGroupRelateDaoImpl() {
        super(OrgCourseGroupRelate.class);
    }

    /** The rows of the org's groups, by group and display order (highest first), paged when page is given. */
    @Override
    public List<OrgCourseGroupRelate> getOrgCourseGroup(Integer orgId, PageDto pageDto) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("normal", DeleteStatus.NORMAL.getValue());
        // Two queries: first the ids of the org's not deleted groups, then their link rows, so
        // links of deleted groups are left out even when the link itself is not deleted.
        List<Integer> groupIds = getNamedJdbcTemplate().queryForList("select id from " + GROUPS
                + " where org_id = :orgId and is_deleted = :normal", params, Integer.class);
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.in("courseGroupId", groupIds);
        // Rows of one group stay together, highest display order first within it, so a page may
        // end partway through a group.
        builder.asc("courseGroupId");
        builder.desc("displayOrder");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /** The group's courses of the type, highest display order first. */
    @Override
    public List<Long> getCourseIdsByGroup(Integer groupId, Integer courseType) {
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.select("courseId");
        builder.eq("courseGroupId", groupId);
        builder.eq("courseType", courseType);
        builder.desc("displayOrder");
        return queryForList(builder, Long.class);
    }

    /** The distinct courses of the type in any of the groups. */
    @Override
    public Collection<Long> getCourseIdsByGroups(Collection<Integer> groupIds, Integer courseType) {
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.select("courseId");
        builder.in("courseGroupId", groupIds);
        builder.eq("courseType", courseType);
        // LinkedHashSet drops courses found in several groups and keeps the first-seen order; with
        // no ORDER BY, that order is whatever the database returns.
        return new LinkedHashSet<>(queryForList(builder, Long.class));
    }

    /** The row of the course (of the type) in the group, or null. */
    @Override
    public OrgCourseGroupRelate getCourseGroupByCourseId(Integer groupId, Integer courseType, Long courseId) {
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.eq("courseGroupId", groupId);
        builder.eq("courseType", courseType);
        builder.eq("courseId", courseId);
        // Capped at one row; if the course is linked twice, which link comes back is not fixed
        // since no order is set.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The highest display order in the group, leaving out the courses given; 0 for none. */
    @Override
    public int getMaxDisplayOrderByExcludeIds(Integer groupId, Collection<Long> excludeCourseIds) {
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.max("displayOrder", "maxOrder");
        builder.eq("courseGroupId", groupId);
        // Null or empty exclusions skip the NOT IN clause; e.g. orders 1, 4 and 7 with the course
        // at 7 excluded give 4, and an empty group gives 0.
        if (CollectionUtils.isNotEmpty(excludeCourseIds)) {
            builder.notin("courseId", excludeCourseIds);
        }
        Integer max = queryForObject(builder, Integer.class);
        return max == null ? 0 : max;
    }

    @Override
    public List<OrgCourseGroupRelate> getGroupByCourseId(Long courseId, Integer courseType) {
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.eq("courseId", courseId);
        builder.eq("courseType", courseType);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<Integer> getGroupIdByCourseId(Long courseId, Integer courseType) {
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.select("courseGroupId");
        builder.eq("courseId", courseId);
        builder.eq("courseType", courseType);
        builder.asc("id");
        return queryForList(builder, Integer.class);
    }

    /**
     * Adds the org courses (weike) to the group, below its current courses; courses already in it are
     * skipped.
     */
    @Override
    public void batchAddWeike(Long groupId, Collection<Long> courseIds) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return;
        }
        int courseType = CourseType.ORG_COURSE.getCode();
        // Present course ids are loaded first, so adding a course already in the group is skipped
        // rather than creating a second live link.
        Set<Long> present = new HashSet<>(getCourseIdsByGroup(groupId.intValue(), courseType));
        // The top display order over the whole group, with nothing excluded; new rows count up
        // from it, e.g. max 5 gives three new courses 6, 7 and 8 in input order.
        int order = getMaxDisplayOrderByExcludeIds(groupId.intValue(), null);
        // One timestamp is shared by every row of the batch, as both create and update time.
        Date now = new Date();
        List<OrgCourseGroupRelate> rows = new ArrayList<>();
        // LinkedHashSet removes repeated input ids while keeping their order, so an id given twice
        // gets one row and one display order.
        for (Long courseId : new LinkedHashSet<>(courseIds)) {
            // Skipped ids use up no display order, because order is only incremented for rows
            // actually built.
            if (courseId == null || present.contains(courseId)) {
                continue;
            }
            OrgCourseGroupRelate row = new OrgCourseGroupRelate();
            row.setCourseGroupId(groupId.intValue());
            row.setCourseId(courseId);
            row.setCourseType(courseType);
            row.setDisplayOrder(++order);
            row.setIsDeleted(DeleteStatus.NORMAL.getValue());
            row.setCreateTime(now);
            row.setUpdateTime(now);
            rows.add(row);
        }
        // Nothing is saved when every id was null, repeated or already present.
        if (!rows.isEmpty()) {
            saveAll(rows);
        }
    }

    /** Soft-deletes the course (of the type) from the groups. */
    @Override
    public void deleteGroupOfCourse(Long courseId, Collection<Integer> groupIds, Integer courseType) {
        // A null or empty group list returns without an update, avoiding an empty IN list.
        if (CollectionUtils.isEmpty(groupIds)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("groupIds", groupIds);
        params.put("courseType", courseType);
        params.put("deleted", DeleteStatus.DELETED.getValue());
        params.put("normal", DeleteStatus.NORMAL.getValue());
        params.put("now", new Date());
        // Only links still normal are changed, so already deleted ones keep their earlier
        // update_time; rows stay in the table.
        getNamedJdbcTemplate().update("update " + RELATES + " set is_deleted = :deleted, update_time = :now"
                + " where course_id = :courseId and course_type = :courseType and course_group_id in (:groupIds)"
                + " and is_deleted = :normal", params);
    }

    /** Whether the teacher is recommended by an org (yunying.org_recommend_teacher). */
    @Override
    public boolean isRecommendTeacher(long teacherId) {
        // Delegates with a one-element set; the batch form always presets that id to 0 or 1, so
        // the unboxed comparison reads a present value.
        return isRecommendTeacher(Collections.singleton(teacherId)).get(teacherId) == 1;
    }

    /** 1 for each teacher recommended by an org, 0 for the others. */
    @Override
    public Map<Long, Integer> isRecommendTeacher(Collection<Long> teacherIds) {
        Map<Long, Integer> result = new HashMap<>();
        if (CollectionUtils.isEmpty(teacherIds)) {
            return result;
        }
        // Every requested id is preset to 0, so an unmatched teacher still has an entry; the query
        // then sets found ones to 1.
        for (Long teacherId : teacherIds) {
            result.put(teacherId, 0);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("teacherIds", teacherIds);
        // distinct keeps one row per teacher even when several orgs recommend the same teacher.
        for (Long teacherId : getNamedJdbcTemplate().queryForList("select distinct teacher_id from"
                + " yunying.org_recommend_teacher where teacher_id in (:teacherIds)", params, Long.class)) {
            result.put(teacherId, 1);
        }
        return result;
    }

    /** The rows of the groups with isDeleted status. */
    @Override
    public List<OrgCourseGroupRelate> getCourseGroupRelateByGroupIds(List<Integer> groupIds, int status) {
        // Unlike the other reads there is no built-in not-deleted filter: status picks the
        // isDeleted value, so deleted links can be read.
        SingleSqlBuilder<OrgCourseGroupRelate> builder = createSqlBuilder();
        builder.in("courseGroupId", groupIds);
        builder.eq("isDeleted", status);
        builder.asc("courseGroupId");
        builder.desc("displayOrder");
        return queryList(builder);
    }

    /** The rows of the courses with isDeleted status. */
    @Override
    public List<OrgCourseGroupRelate> getCourseGroupRelateByCourseIds(List<Integer> courseIds, int status) {
        // Same as above but by course, matching the Integer ids against the courseId column.
        SingleSqlBuilder<OrgCourseGroupRelate> builder = createSqlBuilder();
        builder.in("courseId", courseIds);
        builder.eq("isDeleted", status);
        builder.asc("id");
        return queryList(builder);
    }

    /** Course id to the ids of the groups holding it. */
    @Override
    public Map<Long, Set<Integer>> getCourseGroupMap(Collection<Long> courseIds) {
        Map<Long, Set<Integer>> result = new HashMap<>();
        if (CollectionUtils.isEmpty(courseIds)) {
            return result;
        }
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.in("courseId", courseIds);
        // Each course maps to the set of its groups; a course with no not deleted link gets no
        // key, and the set absorbs a repeated link to one group.
        for (OrgCourseGroupRelate row : queryList(builder)) {
            result.computeIfAbsent(row.getCourseId(), k -> new HashSet<>()).add(row.getCourseGroupId());
        }
        return result;
    }

    @Override
    public Map<Long, List<String>> getCourseGroupName(Collection<Long> orgIds) {
        Map<Long, List<String>> result = new HashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("normal", DeleteStatus.NORMAL.getValue());
        // Names arrive in group display order then group id, and the contains check keeps each
        // name once per course, e.g. two groups with the same name give one entry.
        getNamedJdbcTemplate().query("select r.course_id as courseId, g.name as name from " + RELATES + " r join "
                + GROUPS + " g on g.id = r.course_group_id where g.org_id in (:orgIds) and g.is_deleted = :normal"
                + " and r.is_deleted = :normal order by g.display_order, g.id", params, rs -> {
                    List<String> names = result.computeIfAbsent(rs.getLong("courseId"), k -> new ArrayList<>());
                    String name = rs.getString("name");
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                });
        return result;
    }

    @Override
    public List<Long> getCourseIdByGroupName(Collection<Long> orgIds, Collection<String> groupNames) {
        if (CollectionUtils.isEmpty(orgIds) || CollectionUtils.isEmpty(groupNames)) {
            return Collections.emptyList();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("names", groupNames);
        params.put("normal", DeleteStatus.NORMAL.getValue());
        // Matches group names exactly and returns each course once, in no fixed order.
        return getNamedJdbcTemplate().queryForList("select distinct r.course_id from " + RELATES + " r join " + GROUPS
                + " g on g.id = r.course_group_id where g.org_id in (:orgIds) and g.name in (:names)"
                + " and g.is_deleted = :normal and r.is_deleted = :normal", params, Long.class);
    }

    @Override
    public List<Long> getCourseIdsByGroupIds(Collection<Long> groupIds) {
        if (CollectionUtils.isEmpty(groupIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgCourseGroupRelate> builder = normalBuilder();
        builder.select("courseId");
        builder.in("courseGroupId", groupIds);
        // Same dedup as getCourseIdsByGroups, copied into a list; only deleted links are filtered,
        // not links of deleted groups.
        return new ArrayList<>(new LinkedHashSet<>(queryForList(builder, Long.class)));
    }

    /**
     * Shared start of single-table reads: only links whose own is_deleted is normal, with the
     * group's status left unchecked.
     */
    private SingleSqlBuilder<OrgCourseGroupRelate> normalBuilder() {
        SingleSqlBuilder<OrgCourseGroupRelate> builder = createSqlBuilder();
        builder.eq("isDeleted", DeleteStatus.NORMAL.getValue());
        return builder;
    }
}
