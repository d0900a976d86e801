/*
 * Reads teacher profile rows: lookups by user id, a map from user id to real name, and filtered
 * lists. listTeacher and countTeacher both start from byName, so a count always uses the same
 * user, org and name conditions as the list it pages. fuzzyQueryByNameAndMobile builds its own
 * query with an OR of two match-anywhere conditions.
 */
package com.ixtavan.tianxiao.dal.user.dao.impl;

import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class TeacherDaoImpl extends JdbcTemplateDaoSupport<Teacher> implements TeacherDao {

    public TeacherDaoImpl() {
        super(Teacher.class);
    }

    @Override
    public Teacher getByUserId(Long userId, String... props) {
        SingleSqlBuilder<Teacher> builder = createSqlBuilder(props);
        builder.eq("userId", userId);
        // If the user has several rows, the lowest id wins.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<Teacher> getByUserIds(Collection<Long> userIds, String... props) {
        SingleSqlBuilder<Teacher> builder = createSqlBuilder(props);
        builder.in("userId", userIds);
        return queryList(builder);
    }

    @Override
    public List<Teacher> getByTeacherIds(Collection<Long> teacherIds) {
        // Passes no props, so createSqlBuilder receives an empty array.
        return getByUserIds(teacherIds);
    }

    @Override
    public Map<Long, String> getTeacherRealNameMap(Collection<Long> userIds) {
        Map<Long, String> map = new HashMap<>();
        // Loads only userId and realName; if two rows share a user id, the later one overwrites
        // the earlier in the map.
        for (Teacher teacher : getByUserIds(userIds, "userId", "realName")) {
            map.put(teacher.getUserId(), teacher.getRealName());
        }
        return map;
    }

    @Override
    public List<Teacher> listTeacher(Long orgId, Collection<Long> userIds, String name, PageDto page) {
        SingleSqlBuilder<Teacher> builder = byName(orgId, userIds, name);
        builder.asc("realName", true);
        // A null page leaves the query unpaged, so every match is returned.
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }

    @Override
    public int countTeacher(Long orgId, Collection<Long> userIds, String name) {
        SingleSqlBuilder<Teacher> builder = byName(orgId, userIds, name);
        // Counts id into the alias num over the byName conditions without paging; a null result
        // becomes 0.
        builder.count("id", "num");
        Integer num = queryForObject(builder, Integer.class);
        return num == null ? 0 : num;
    }

    @Override
    public List<Teacher> fuzzyQueryByNameAndMobile(Long orgId, Collection<Long> userIds, String search) {
        SingleSqlBuilder<Teacher> builder = createSqlBuilder();
        builder.in("userId", userIds);
        // A null orgId drops the org condition, but userIds is always applied.
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        // A blank search adds no condition, so every teacher among userIds is returned. Otherwise
        // the real name or the mobile must contain it; for example, search 138 matches any mobile
        // with 138 anywhere in it.
        if (StringUtils.isNotBlank(search)) {
            builder.or(Expressions.like("realName", search, MatchMode.ANYWHERE),
                Expressions.like("mobile", search, MatchMode.ANYWHERE));
        }
        return queryList(builder);
    }

    /**
     * Always adds userIds, adds the org when given, and adds a realName contains-name condition
     * when the name is not blank; callers then add sorting, paging or the count.
     */
    private SingleSqlBuilder<Teacher> byName(Long orgId, Collection<Long> userIds, String name) {
        SingleSqlBuilder<Teacher> builder = createSqlBuilder();
        builder.in("userId", userIds);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (StringUtils.isNotBlank(name)) {
            builder.like("realName", name, MatchMode.ANYWHERE);
        }
        return builder;
    }
}
