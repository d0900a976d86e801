/*
 * Reads and clears org homepage template configs. The single-config lookups return the newest
 * matching row: by id for a template, and by updateTime then id for a status. Duplicate rows
 * therefore resolve to the latest one. The org-id reads select only orgId and keep rows whose
 * status is USING.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgHomepageConfigDao;
import com.ixtavan.tianxiao.dal.org.po.OrgHomepageConfig;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Homepage template configs; a config with status {@link #USING} is the template the org uses.
 */
@Repository
public class OrgHomepageConfigDaoImpl extends JdbcTemplateDaoSupport<OrgHomepageConfig> implements OrgHomepageConfigDao {

    /** status of the config in use */
    static final int USING = 1;

    public OrgHomepageConfigDaoImpl() {
        super(OrgHomepageConfig.class);
    }

    @Override
    public OrgHomepageConfig getTemplateConf(Integer orgId, Integer templateId) {
        SingleSqlBuilder<OrgHomepageConfig> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("templateId", templateId);
        builder.desc("id");
        // When an org has several configs for one template, descending id with a limit of one
        // returns the one with the highest id.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public OrgHomepageConfig getTemplateConfByStatus(Integer orgId, Integer status) {
        SingleSqlBuilder<OrgHomepageConfig> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("status", status);
        builder.desc("updateTime", "id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public Set<Long> getUseTemplateOrgIds(List<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            // Null or empty input returns an empty set at once, without a query.
            return Sets.newHashSet();
        }
        SingleSqlBuilder<OrgHomepageConfig> builder = createSqlBuilder("orgId");
        builder.in("orgId", orgIds);
        builder.eq("status", USING);
        // The set collapses an org with more than one using config into a single id.
        return Sets.newHashSet(queryForList(builder, Long.class));
    }

    @Override
    public void deleteAllConf() {
        // Deletes every row of the table, with no condition. The empty map only serves as the
        // parameter source the call needs.
        getNamedJdbcTemplate().update("delete from yunying.org_homepage_config", new HashMap<>());
    }

    @Override
    public List<Long> getAllUsingConf() {
        SingleSqlBuilder<OrgHomepageConfig> builder = createSqlBuilder("orgId");
        builder.eq("status", USING);
        // Sorted by orgId ascending. An org with several using configs appears once per row,
        // unlike getUseTemplateOrgIds, which removes duplicates.
        builder.asc("orgId");
        return queryForList(builder, Long.class);
    }
}
