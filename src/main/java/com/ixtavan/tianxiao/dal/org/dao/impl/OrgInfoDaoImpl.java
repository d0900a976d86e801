/*
 * Reads and updates organization rows, mostly through a SQL builder bound to the OrgInfo entity
 * and partly through hand-written named-parameter SQL against yunying.org_info and
 * yunying.org_account. Lookups by a collection of ids or extensions pass the collection to
 * ListBatchQueryTemplate or MapBatchQueryTemplate, which calls back into an anonymous doQuery with
 * the values as querySet. Each doQuery builds a fresh builder, so conditions from one call never
 * carry into another. Single-row lookups go through uniqueResult or queryForObject. Many methods
 * return early on null, empty or blank input without touching the database.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgBaseInfoDto;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.MapBatchQueryTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository under an explicit bean name, so injection by name must use
 * this exact string rather than the default derived from the class name.
 */
@Repository("tianxiao_dal_yunying_orgInfoDao")
public class OrgInfoDaoImpl extends JdbcTemplateDaoSupport<OrgInfo> implements OrgInfoDao {

    /**
     * Binds this DAO to the OrgInfo entity so createSqlBuilder maps property names such as "orgId"
     * and "shortName" to its columns.
     */
    public OrgInfoDaoImpl() {
        super(OrgInfo.class);
    }
    
    /**
     * Used only by getBaseInfo, to record a lookup that failed and returned null.
     */
    private static final Logger log = LoggerFactory.getLogger(OrgInfoDaoImpl.class);

    @Override
    public OrgInfo getOrgInfo(@NonNull Integer orgId, final String... queryProps) {
        // Together with the @NonNull annotation, a null orgId fails with
        // NullPointerException("orgId") before any builder is created.
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder();
        builder.select(queryProps);
        builder.eq("orgId", orgId);
        return uniqueResult(builder);
    }

    /**
     * Unlike getOrgShortNameByOrgId there is no null guard here, so a null orgId goes straight
     * into the eq condition.
     */
    @Override
    public String getOrgNameByOrgId(Integer orgId) {
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder();
        builder.select("name");
        builder.eq("orgId", orgId);
        return queryForObject(builder, String.class);
    }

    @Override
    public String getOrgShortNameByOrgId(Integer orgId) {
        // A null id yields an empty string without touching the database.
        if (orgId == null) {
            return "";
        }
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder();
        builder.select("shortName");
        builder.eq("orgId", orgId);
        return queryForObject(builder, String.class);
    }

    @Override
    public List<OrgInfo> getOrgInfos(Collection<Integer> orgIds, final String... properties) {
        if (CollectionUtils.isEmpty(orgIds)) {
            // Collections.emptyList is immutable, so callers that add to the result must copy it
            // first.
            return Collections.emptyList();
        }
        ListBatchQueryTemplate<Integer, OrgInfo> queryTemplate = new ListBatchQueryTemplate<Integer, OrgInfo>();
        // ListBatchQueryTemplate hands the ids to doQuery as querySet, and each call issues one IN
        // query over them.
        return queryTemplate.batchQuery(orgIds, new BatchQueryCallback<Integer, List<OrgInfo>>() {
            @Override
            public List<OrgInfo> doQuery(Collection<Integer> querySet) {
                SingleSqlBuilder<OrgInfo> builder = createSqlBuilder(properties);
                builder.in("orgId", querySet);
                return queryList(builder);
            }
        });
    }

    @Override
    public List<OrgInfo> getOrgInfos(Collection<Integer> orgIds, final Long areaId, final String... properties) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyList();
        }
        ListBatchQueryTemplate<Integer, OrgInfo> queryTemplate = new ListBatchQueryTemplate<Integer, OrgInfo>();
        return queryTemplate.batchQuery(orgIds, new BatchQueryCallback<Integer, List<OrgInfo>>() {
            @Override
            public List<OrgInfo> doQuery(Collection<Integer> querySet) {
                SingleSqlBuilder<OrgInfo> builder = createSqlBuilder(properties);
                // The area condition is optional and added inside each doQuery, so every call made
                // by the template carries it; a null areaId leaves the area unrestricted.
                if (areaId != null) {
                    builder.eq("areaId", areaId);
                }
                builder.in("orgId", querySet);
                return queryList(builder);
            }
        });
    }

    /**
     * Matches against shortName, not name, with the text allowed anywhere in it, and returns only
     * the orgId column as Integers.
     */
    @Override
    public List<Integer> getOrgIdByOrgName(String name) {
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder();
        builder.select("orgId");
        builder.like("shortName", name, MatchMode.ANYWHERE);
        return queryForList(builder, Integer.class);
    }

    @Override
    public List<OrgInfo> getOrgInfosByExtentions(Collection<String> extensions, final String... properties) {
        if (CollectionUtils.isEmpty(extensions)) {
            return Collections.emptyList();
        }
        ListBatchQueryTemplate<String, OrgInfo> queryTemplate = new ListBatchQueryTemplate<String, OrgInfo>();
        return queryTemplate.batchQuery(extensions, new BatchQueryCallback<String, List<OrgInfo>>() {
            @Override
            public List<OrgInfo> doQuery(Collection<String> querySet) {
                SingleSqlBuilder<OrgInfo> builder = createSqlBuilder(properties);
                // Same flow as getOrgInfos, but the IN condition is on the extension column with
                // string values.
                builder.in("extension", querySet);
                return queryList(builder);
            }
        });
    }

    @Override
    public List<OrgInfo> getOrgInfoByNameAndAreaId(String name, Long areaId,
            String... properties) {
        // With no name and no area there is no filter at all, so an empty mutable list is returned
        // instead of the whole table.
        if (StringUtils.isBlank(name) && areaId == null) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder(properties);
        // A name of only spaces is treated as blank here, matching the guard above.
        if (StringUtils.isNotBlank(name)) {
            builder.like("shortName", name, MatchMode.ANYWHERE);
        }
        if (areaId != null) {
            builder.eq("areaId", areaId);
        }
        return queryList(builder);
    }

    @Override
    public OrgInfo getByExtension(String extension, String... properties) {
        // A blank extension returns null without querying.
        if (StringUtils.isBlank(extension)) {
            return null;
        }
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder(properties);
        builder.eq("extension", extension);
        return uniqueResult(builder);
    }

    /**
     * The parameter markingStatus is written to the marketing_status column; the keys put into the
     * map must match the :markingStatus and :orgId placeholders. The result is true only when the
     * update count is positive.
     */
    @Override
    public boolean updateMarkingStatusByOrgId(Integer orgId, Integer markingStatus) {
        StringBuilder sb = new StringBuilder();
        sb.append("update yunying.org_info set marketing_status =:markingStatus where org_id = :orgId");
        Map<String, Object> map = new HashedMap();
        map.put("markingStatus", markingStatus);
        map.put("orgId", orgId);
        return getNamedJdbcTemplate().update(sb.toString(), map) > 0;
    }

    /**
     * Same pattern as updateMarkingStatusByOrgId, writing teacher_signin for a Long orgId and
     * returning true only on a positive update count.
     */
    @Override
    public boolean updateTeacherSigninByOrgId(Long orgId, Integer signStatus) {
        StringBuilder sb = new StringBuilder();
        sb.append("update yunying.org_info set teacher_signin =:signStatus where org_id = :orgId");
        Map<String, Object> map = new HashedMap();
        map.put("signStatus", signStatus);
        map.put("orgId", orgId);
        return getNamedJdbcTemplate().update(sb.toString(), map) > 0;
    }

    /**
     * No empty check comes before the template here, so null or empty orgIds reach
     * MapBatchQueryTemplate as given, unlike the list lookups above.
     */
    @Override
    public Map<Integer, Long> getAreaMap(Collection<Integer> orgIds) {
        return new MapBatchQueryTemplate<Integer, Long>().batchQuery(orgIds, new BatchQueryCallback<Integer, Map<Integer, Long>>() {

            @Override
            public Map<Integer, Long> doQuery(Collection<Integer> querySet) {
                SingleSqlBuilder<OrgInfo> builder = createSqlBuilder("orgId", "areaId");
                builder.in("orgId", querySet);
                final Map<Integer, Long> result = Maps.newHashMap();
                // toSql and collectConditionValue supply the SQL text and its named values; rows
                // are read back by the labels orgId and areaId, so the generated SQL must expose
                // the columns under those names.
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // JDBC getLong returns 0 for SQL NULL, so an org without an area maps to
                        // 0L, not null.
                        result.put(rs.getInt("orgId"), rs.getLong("areaId"));
                    }
                });

                // The result is built fresh in each doQuery call; an orgId with no row is simply
                // absent from the map.
                return result;
            }
        });
    }

    @Override
    public Map<Long, String> getExtentionsByOrgIds(List<Long> orgIds) {
        // An empty or null list returns a new mutable HashMap without querying.
        if (CollectionUtils.isEmpty(orgIds)) {
            return new HashMap<>();
        }
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", orgIds);
        // The named template expands :orgIds into one placeholder per list element.
        String sql = "select org_id, extension from yunying.org_info where org_id in (:orgIds) " +
                "and (extension is not null)";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, String>>() {
            @Override
            public Map<Long, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, String> map = new HashMap<>();
                while (rs.next()) {
                    // Each row maps org_id to its extension; rows whose extension is NULL never
                    // arrive because the WHERE clause drops them.
                    Long orgId = rs.getLong("org_id");
                    String extension = rs.getString("extension");
                    map.put(orgId, extension);
                }
                return map;
            }
        });
    }

    /**
     * Joins org_account to org_info on oa.id = oi.org_id and keeps the row whose account id equals
     * orgId. Spring's queryForObject throws when zero or more than one row comes back. That
     * exception, and any other, is caught and logged, so a null return means no match or a failed
     * query.
     */
    @Override
    public OrgBaseInfoDto getBaseInfo(int orgId){
        String sql = "select oa.id, oa.number, oa.mobile, oa.country_code, oi.shortname from " +
                        "yunying.org_account oa, yunying.org_info oi where oa.id=:orgId and oa.id=oi.org_id";
        OrgBaseInfoDto dto = null;
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        try {
            // getInt on a NULL number or id yields 0.
            dto = getNamedJdbcTemplate().queryForObject(sql, param, new RowMapper<OrgBaseInfoDto>() {
                @Override
                public OrgBaseInfoDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                    OrgBaseInfoDto dto = new OrgBaseInfoDto();
                    dto.setMobile(rs.getString("mobile"));
                    dto.setNumber(rs.getInt("number"));
                    dto.setOrgId(rs.getInt("id"));
                    dto.setShortName(rs.getString("shortname"));
                    dto.setCountryCode(rs.getString("country_code"));
                    return dto;
                }
            });
        }catch (Exception e){
            // Logged at info level and swallowed; callers see only the null dto.
            log.info("get orginfo failed, orgId:{}, e:{}",orgId,e);
        }
        return dto;
    }

    /**
     * Finds one org by id, optionally narrowed by contacts containing key. isNotEmpty is used
     * rather than isNotBlank, so a key of "  " still adds the LIKE condition, while "" or null
     * does not.
     */
    @Override
    public OrgInfo queryOrgInfo(int orgId, String key) {
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (StringUtils.isNotEmpty(key)) {
            builder.like("contacts", key, MatchMode.ANYWHERE);
        }
        return uniqueResult(builder);
    }

    @Override
    public Map<Integer, OrgInfo> getOrgInfoMap(Collection<Integer> orgIds, final String... properties) {
        if (CollectionUtils.isEmpty(orgIds)) {
            // Empty or null ids give a new mutable map, matching what callers get when no rows are
            // found.
            return Maps.newHashMap();
        }
        ListBatchQueryTemplate<Integer, OrgInfo> queryTemplate = new ListBatchQueryTemplate<Integer, OrgInfo>();
        // Uses the same batch lookup as getOrgInfos, then indexes the returned rows by orgId. Ids
        // with no matching row are absent from the map.
        List<OrgInfo> orgInfoList = queryTemplate.batchQuery(orgIds, new BatchQueryCallback<Integer, List<OrgInfo>>() {
            @Override
            public List<OrgInfo> doQuery(Collection<Integer> querySet) {
                SingleSqlBuilder<OrgInfo> builder = createSqlBuilder(properties);
                builder.in("orgId", querySet);
                return queryList(builder);
            }
        });

        Map<Integer, OrgInfo> data = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(orgInfoList)) {
            for (OrgInfo orgInfo : orgInfoList) {
                // Keyed by orgId. If the same orgId came back twice, the later row replaces the
                // earlier one.
                data.put(orgInfo.getOrgId(), orgInfo);
            }
        }
        return data;
    }

    /**
     * Narrows the given orgIds by two optional filters: campusName is matched anywhere in
     * shortName and name anywhere in contacts. With both blank, every given id that has a row
     * comes back.
     */
    @Override
    public List<Integer> getOrgIdsByName(List<Integer> orgIds, String campusName, String name) {
        SingleSqlBuilder<OrgInfo> builder = createSqlBuilder("orgId");
        // Empty orgIds return an empty list, so the IN clause is never built from an empty
        // collection.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Lists.newArrayList();
        }
        builder.in("orgId", orgIds);
        if (StringUtils.isNotBlank(campusName)) {
            builder.like("shortName", campusName, MatchMode.ANYWHERE);
        }
        if (StringUtils.isNotBlank(name)) {
            builder.like("contacts", name, MatchMode.ANYWHERE);
        }
        // Only the orgId property is selected, so each mapped OrgInfo is reduced to its id here.
        return queryList(builder).stream().map(orgInfo -> orgInfo.getOrgId()).collect(Collectors.toList());
    }
}
