/*
 * Reads and updates an org's course groups, mostly through the shared sql builder, and through
 * named-parameter SQL on the Spring template where a join or bulk update is needed. Single-org
 * reads start from orgBuilder's org-and-not-deleted filter, then add subject, grouping, counting
 * or paging. Multi-org reads first return an empty list without querying when no org ids are
 * given.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroup;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Course groups of the orgs (yunying.org_course_group). The Integer orgId arguments are org ids, not org numbers.
 * Only not deleted groups are read.
 */
@Repository
public class OrgCourseGroupDaoImpl extends JdbcTemplateDaoSupport<OrgCourseGroup> implements OrgCourseGroupDao {

    public OrgCourseGroupDaoImpl() {
        super(OrgCourseGroup.class);
    }

    @Override
    public List<OrgCourseGroup> getOrgCourseGroupList(Integer orgId) {
        // Passes no subject and no page, so every not deleted group of the org is returned.
        return getOrgCourseGroupList(orgId, null, null);
    }

    /** The org's groups of the subject (any when blank), by display order then id, paged when page is given. */
    @Override
    public List<OrgCourseGroup> getOrgCourseGroupList(Integer orgId, String subject, PageDto pageDto) {
        SingleSqlBuilder<OrgCourseGroup> builder = orgBuilder(orgId);
        if (StringUtils.isNotBlank(subject)) {
            builder.eq("subject", subject);
        }
        // id breaks ties between equal display orders, which keeps page boundaries consistent from
        // call to call.
        builder.asc("displayOrder", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /** The distinct subjects of the org's groups, paged when page is given. */
    @Override
    public List<String> getDistinctSubject(Integer orgId, PageDto pageDto) {
        SingleSqlBuilder<OrgCourseGroup> builder = orgBuilder(orgId);
        // Selecting and grouping by subject makes each subject appear once; null subjects are
        // excluded first so they do not form a group of their own.
        builder.select("subject");
        builder.isNotNull("subject");
        builder.group("subject");
        builder.asc("subject");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryForList(builder, String.class);
    }

    @Override
    public int countByName(Integer orgId, String name) {
        SingleSqlBuilder<OrgCourseGroup> builder = orgBuilder(orgId);
        // Counts exact name matches among the org's not deleted groups; 0 means no such group
        // carries that name.
        builder.count("id", "num");
        builder.eq("name", name);
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    /**
     * Number of not deleted courses per group of the org (only the groups given, when given). teacherIds is
     * not used: no course-teacher link is kept with the groups.
     */
    @Override
    public Map<Integer, Integer> getCourseCountMap(Integer orgId, Collection<Long> teacherIds,
            Collection<Integer> groupIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("normal", DeleteStatus.NORMAL.getValue());
        // The join requires both the group and the link to be not deleted; distinct course_id
        // stops a course linked twice to one group from counting twice.
        StringBuilder sql = new StringBuilder("select r.course_group_id as groupId, count(distinct r.course_id) as num"
                + " from yunying.org_course_group_relate r join yunying.org_course_group g on g.id = r.course_group_id"
                + " where g.org_id = :orgId and g.is_deleted = :normal and r.is_deleted = :normal");
        // A null groupIds means all groups, while an empty one returns an empty map at once
        // instead of running the query with an empty IN list.
        if (groupIds != null) {
            if (groupIds.isEmpty()) {
                return new HashMap<>();
            }
            sql.append(" and r.course_group_id in (:groupIds)");
            params.put("groupIds", groupIds);
        }
        sql.append(" group by r.course_group_id");
        Map<Integer, Integer> result = new HashMap<>();
        // Fills the map row by row; a group with no linked course gets no entry, so a missing key
        // stands for 0.
        getNamedJdbcTemplate().query(sql.toString(), params, rs -> {
            result.put(rs.getInt("groupId"), rs.getInt("num"));
        });
        return result;
    }

    @Override
    public List<Integer> getOrgCourseGroupIdList(Integer orgId) {
        SingleSqlBuilder<OrgCourseGroup> builder = orgBuilder(orgId);
        builder.select("id");
        builder.asc("id");
        return queryForList(builder, Integer.class);
    }

    /** Marks the org's groups linked to linkId as updated now. */
    @Override
    public void refreshOrgCourseGroup(Long orgId, Long linkId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("linkId", linkId);
        params.put("now", new Date());
        // Only update_time changes, for every row of the org with that link_id; there is no
        // is_deleted filter, so deleted groups are touched too.
        getNamedJdbcTemplate().update("update yunying.org_course_group set update_time = :now"
                + " where org_id = :orgId and link_id = :linkId", params);
    }

    @Override
    public List<OrgCourseGroup> getBathCourseGroupList(Collection<Long> orgIds) {
        // Null or empty input returns an immutable empty list without a query.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgCourseGroup> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("isDeleted", DeleteStatus.NORMAL.getValue());
        // Ordering by org first keeps each org's groups together, then by display order and id
        // within it.
        builder.asc("orgId", "displayOrder", "id");
        return queryList(builder);
    }

    @Override
    public List<Long> getOrgsCourseGroupList(Collection<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgCourseGroup> builder = createSqlBuilder();
        builder.select("id");
        builder.in("orgId", orgIds);
        builder.eq("isDeleted", DeleteStatus.NORMAL.getValue());
        builder.asc("id");
        return queryForList(builder, Long.class);
    }

    /**
     * Shared start of single-org reads: the org filter plus the not-deleted status, to which
     * callers add their own selects and ordering.
     */
    private SingleSqlBuilder<OrgCourseGroup> orgBuilder(Integer orgId) {
        SingleSqlBuilder<OrgCourseGroup> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("isDeleted", DeleteStatus.NORMAL.getValue());
        return builder;
    }
}
