package com.ixtavan.tianxiao.dal.push.dao.impl;

import com.ixtavan.tianxiao.dal.push.dao.AccountMsgSettingDao;
import com.ixtavan.tianxiao.dal.push.po.AccountMsgSetting;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Message switches of an org's accounts: the org account (cascadeId 0) and its cascade accounts.
 * The settings are looked up by org id and cascade id.
 */
@Repository
public class AccountMsgSettingDaoImpl extends JdbcTemplateDaoSupport<AccountMsgSetting> implements AccountMsgSettingDao {

    public AccountMsgSettingDaoImpl() {
        super(AccountMsgSetting.class);
    }

    @Override
    public void insertAccountMsgSetting(AccountMsgSetting setting) {
        Date now = new Date();
        setting.setCreateTime(now);
        setting.setUpdateTime(now);
        save(setting);
    }

    /** Updates the switch of the setting's org and cascade account. */
    @Override
    public void updateAccountMsgSetting(AccountMsgSetting setting) {
        setting.setUpdateTime(new Date());
        AccountMsgSetting stored = selectAccountMsgSetting(setting.getOrgId(), setting.getCascadeId());
        if (stored != null) {
            setting.setId(stored.getId());
            update(setting, "msgSwitch", "updateTime");
        }
    }

    /** The setting of the org's account (cascadeId 0 for the org account), or null. */
    @Override
    public AccountMsgSetting selectAccountMsgSetting(Long orgId, Integer cascadeId) {
        SingleSqlBuilder<AccountMsgSetting> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("cascadeId", cascadeId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The settings of the org's accounts among cascadeIds. */
    @Override
    public List<AccountMsgSetting> getAccountMsgSettingList(Long orgId, Collection<Integer> cascadeIds) {
        if (cascadeIds == null || cascadeIds.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<AccountMsgSetting> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("cascadeId", cascadeIds);
        return queryList(builder);
    }

    /** The settings of the org (of the one account when cascadeId is given). */
    @Override
    public List<AccountMsgSetting> selectSettingByOrgId(Long orgId, Integer cascadeId) {
        SingleSqlBuilder<AccountMsgSetting> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (cascadeId != null) {
            builder.eq("cascadeId", cascadeId);
        }
        builder.asc("cascadeId");
        return queryList(builder);
    }

    /** The settings of the org's other accounts. */
    @Override
    public List<AccountMsgSetting> getAccountMsgSettingExceptItSelf(Long orgId, Integer cascadeId) {
        SingleSqlBuilder<AccountMsgSetting> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.ne("cascadeId", cascadeId);
        builder.asc("cascadeId");
        return queryList(builder);
    }
}
