/*
 * Reads organisation branch rows: a total count, an id-ordered page of every branch, and the
 * branches of one org or of a set of orgs. The count and org filters go through the sql builder of
 * JdbcTemplateDaoSupport, which the constructor binds to OrgBranchs. The paged listing uses
 * hand-written SQL with named parameters.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgBranchsDao;
import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class OrgBranchsDaoImpl extends JdbcTemplateDaoSupport<OrgBranchs> implements OrgBranchsDao {

    public OrgBranchsDaoImpl() {
        super(OrgBranchs.class);
    }

    @Override
    public Integer countAllBranchs() {
        SingleSqlBuilder<OrgBranchs> builder = createSqlBuilder();
        // Counts every row; no condition is added.
        builder.count("id");
        return queryForObject(builder, Integer.class);
    }

    @Override
    public List<OrgBranchs> listAllBranchs(int start, int size) {
        // rows [start, start + size) in id order
        String sql = "select id, org_id, branch_name, province, county, district, address, latitude, longitude, "
                + "create_time, update_time from yunying.org_branchs order by id limit :start, :size";
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("size", size);
        // BeanPropertyRowMapper matches snake_case columns such as org_id to camelCase properties
        // such as orgId.
        return getNamedJdbcTemplate().query(sql, params, new BeanPropertyRowMapper<>(OrgBranchs.class));
    }

    @Override
    public List<OrgBranchs> listBranchsByOrgId(int orgId) {
        SingleSqlBuilder<OrgBranchs> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<OrgBranchs> listBranchsByOrgIds(Set<Integer> orgIds) {
        // A null or empty set returns a new empty list without querying, so no IN clause without
        // values is built.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgBranchs> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.asc("id");
        return queryList(builder);
    }
}
