/*
 * Reads ApplicationAuthConfig rows with a sqlbuilder query: a set of function ids, optionally
 * narrowed to one application type and ordered by id, which is then run through the base class.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao.impl;

import com.ixtavan.tianxiao.dal.pcAuthority.dao.ApplicationAuthConfigDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.ApplicationAuthConfig;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ApplicationAuthConfigDaoImpl extends JdbcTemplateDaoSupport<ApplicationAuthConfig>
        implements ApplicationAuthConfigDao {

    public ApplicationAuthConfigDaoImpl() {
        // Passes the entity class to the base, which createSqlBuilder and queryList then work on.
        super(ApplicationAuthConfig.class);
    }

    /** The configs of the functions for the application type (all types when null). */
    @Override
    public List<ApplicationAuthConfig> getByIdsAndApplicationType(List<Long> functionIds, Integer applicationType) {
        // A null or empty id list returns an immutable empty list without querying, so no IN
        // clause with zero values is ever built.
        if (functionIds == null || functionIds.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<ApplicationAuthConfig> builder = createSqlBuilder();
        builder.in("functionId", functionIds);
        if (applicationType != null) {
            builder.eq("applicationType", applicationType);
        }
        builder.asc("id");
        return queryList(builder);
    }
}
