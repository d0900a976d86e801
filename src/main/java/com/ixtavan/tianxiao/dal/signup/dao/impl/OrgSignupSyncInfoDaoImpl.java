/*
 * Implements sync-record access on JdbcTemplateDaoSupport, which the constructor binds to
 * OrgSignupSyncInfo. Reads filter on the syncType property and return a unique result. Writes
 * choose insert or update by whether the id is set.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupSyncInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupSyncInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.base.Preconditions;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class OrgSignupSyncInfoDaoImpl extends JdbcTemplateDaoSupport<OrgSignupSyncInfo> implements OrgSignupSyncInfoDao {
    private final static Logger log = LoggerFactory.getLogger(OrgSignupSyncInfoDaoImpl.class);

    public OrgSignupSyncInfoDaoImpl() {
        super(OrgSignupSyncInfo.class);
    }

    @Override
    public OrgSignupSyncInfo getOrgSignupSyncInfo(@NonNull Integer syncType) {
        // Lombok @NonNull already throws NullPointerException on a null type, so in practice this
        // check rejects zero and negative types with IllegalArgumentException.
        Preconditions.checkArgument(syncType != null && syncType > 0,
                "can not get sync info by empty sync type");
        SingleSqlBuilder<OrgSignupSyncInfo> builder = createSqlBuilder();
        builder.eq("syncType", syncType);

        return uniqueResult(builder);
    }

    @Override
    public void saveOrUpdateSyncInfo(@NonNull OrgSignupSyncInfo syncInfo) {

        // A missing type raises IllegalStateException here, and unlike the read path there is no
        // range check.
        Preconditions.checkState(syncInfo.getSyncType() != null, "sync type is null");

        // A null id marks a new row, whose key @GeneratedValue supplies on save. Any set id is
        // treated as an existing row and updated.
        if (syncInfo.getId() == null) {
            save(syncInfo);
        } else {
            update(syncInfo);
        }
    }
}
