/*
 * Reads and soft-deletes org sub-account rows through the SQL builder inherited from
 * JdbcTemplateDaoSupport. Every query except getByOrgIdIgnoreDelStatus keeps only rows whose isdel
 * equals DeleteStatus.NORMAL, and deleteByOrgid marks rows as DELETED instead of removing them. A
 * row links to a master org through pid, and getMasterByOrgId and the slave lookups follow that
 * link in both directions. A null orgId or masterOrgId, or an empty id collection, returns null or
 * a new empty list before any builder is created.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgSubAccountDaoImpl extends JdbcTemplateDaoSupport<OrgSubAccount> implements OrgSubAccountDao {

    public OrgSubAccountDaoImpl() {
        super(OrgSubAccount.class);
    }

    @Override
    public OrgSubAccount getByOrgId(Integer orgId) {
        if (orgId == null) {
            return null;
        }
        SingleSqlBuilder<OrgSubAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        // Sorting by id descending with a maximum of one row means that, when an org has several
        // live rows, the one with the highest id is the only row uniqueResult sees.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public OrgSubAccount getByOrgIdIgnoreDelStatus(Integer orgId) {
        if (orgId == null) {
            return null;
        }
        SingleSqlBuilder<OrgSubAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // Without the isdel filter, a deleted row can come back here, because the highest id is
        // picked whatever its delete status.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgSubAccount> getByOrgIds(Collection<Integer> orgIds, Integer status, Integer accountType,
            PageDto pageDto) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgSubAccount> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        if (accountType != null) {
            builder.eq("accountType", accountType);
        }
        // Ascending id gives a fixed order, so the consecutive pages set by pageDto walk the rows
        // in one sequence.
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<OrgSubAccount> getByOrgIds(Collection<Integer> orgIds, Integer status, String... props) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        // The props limit the selected columns, and unlike the paged overload this one has no
        // accountType filter, ordering or page.
        SingleSqlBuilder<OrgSubAccount> builder = createSqlBuilder(props);
        builder.in("orgId", orgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        return queryList(builder);
    }

    @Override
    public OrgSubAccount getMasterByOrgId(Integer orgId) {
        OrgSubAccount account = getByOrgId(orgId);
        // A pid of null or 0 marks the account as its own master, so it is returned as is.
        // Otherwise pid is read as an org id: orgId 12 with pid 5 returns the live row of org 5,
        // which may be null.
        if (account == null || account.getPid() == null || account.getPid() == 0) {
            return account;
        }
        return getByOrgId(account.getPid());
    }

    @Override
    public List<OrgSubAccount> getSlavesByMasterOrgId(Integer masterOrgId, Integer status) {
        if (masterOrgId == null) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgSubAccount> builder = createSqlBuilder();
        // Slaves are the live rows whose pid equals the master's org id.
        builder.eq("pid", masterOrgId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<OrgSubAccount> getSlavesByMasterOrgIds(Collection<Integer> masterOrgIds) {
        if (CollectionUtils.isEmpty(masterOrgIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgSubAccount> builder = createSqlBuilder();
        builder.in("pid", masterOrgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public int deleteByOrgid(Integer orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("isdel", DeleteStatus.DELETED.getValue());
        params.put("updateTime", new Date());
        // The names after params pick isdel and updateTime as the fields to set, while orgId
        // travels in the same map.
        return update(params, "isdel", "updateTime");
    }
}
