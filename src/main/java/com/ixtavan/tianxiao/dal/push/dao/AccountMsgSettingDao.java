package com.ixtavan.tianxiao.dal.push.dao;

import com.ixtavan.tianxiao.dal.push.po.AccountMsgSetting;

import java.util.Collection;
import java.util.List;

/**
 * Per-account message settings, looked up by org id together with a cascade (staff account) id.
 */
public interface AccountMsgSettingDao {
	void insertAccountMsgSetting(AccountMsgSetting setting);
	void updateAccountMsgSetting(AccountMsgSetting setting);
	AccountMsgSetting selectAccountMsgSetting(Long orgId,Integer cascadeId);
	List<AccountMsgSetting> getAccountMsgSettingList(Long orgId, Collection<Integer> cascadeIds);
	List<AccountMsgSetting> selectSettingByOrgId(Long orgId,Integer cascadeId);
	/**
	 * The result leaves out the setting of the given cascadeId itself.
	 */
	List<AccountMsgSetting> getAccountMsgSettingExceptItSelf(Long orgId, Integer cascadeId);
}
