package com.ixtavan.tianxiao.dal.push.dao;

import com.ixtavan.tianxiao.dal.push.po.AccountMsgSetting;

import java.util.Collection;
import java.util.List;

/**
 * Per-account message settings, looked up by account id together with a message type.
 */
public interface AccountMsgSettingDao {
	void insertAccountMsgSetting(AccountMsgSetting setting);
	void updateAccountMsgSetting(AccountMsgSetting setting);
	AccountMsgSetting selectAccountMsgSetting(Long accountId,Integer msgType);
	List<AccountMsgSetting> getAccountMsgSettingList(Long accountId, Collection<Integer> msgType);
	List<AccountMsgSetting> selectSettingByOrgId(Long orgId,Integer msgType);
	/**
	 * The result leaves out the settings whose type equals excludeType.
	 */
	List<AccountMsgSetting> getAccountMsgSettingExceptItSelf(Long accountId, Integer excludeType);
}
