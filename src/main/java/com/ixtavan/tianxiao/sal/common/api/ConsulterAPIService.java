/*
 * Declares write and lookup operations on TxConsultUser records: plain save and update, upserts
 * matched on mobile, WeChat open id or user id, single-field updates, and avatar URL lookups.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.sal.common.dto.DBResultDto;

import java.util.Collection;
import java.util.Date;

/**
 * 咨询管理API
 */
public interface ConsulterAPIService {
	/**
	 * 保存寻呼人
	 */
	void saveConsultUser(TxConsultUser consultUser);
	/**
	 * 更新寻呼人
	 * @param withLock 是否是有锁的更新
	 */
	void updateConsultUser(TxConsultUser consultUser, boolean withLock);
	/**
	 * 保存（if not exist）或更新（if exist）寻呼人
	 */
	DBResultDto<TxConsultUser> saveOrUpdateByMobile(TxConsultUser consultUser);

	/**
	 * Takes the same TxConsultUser and returns the same DBResultDto wrapper as
	 * saveOrUpdateByMobile.
	 */
	DBResultDto<TxConsultUser> saveOrUpdateByWechatOpenId(TxConsultUser consultUser);

	DBResultDto<TxConsultUser> saveOrUpdateByUserId(TxConsultUser consultUser);

	void updateLastRemindTime(Long consultUserId ,  Date lastRemindTime);

	/**
	 * The record and the new id are passed separately, so the record still holds its current kefu
	 * id when the call is made.
	 */
	void updateKefuId(TxConsultUser consultUser, Long newKefuId);
	
	/**
	 * 根据学员查看联系人信息
	 */
	TxConsultUser getConsultUserByStudent(OrgStudent student);
	/**
	 * Returns nothing, so any URLs it produces can only reach the caller through the passed
	 * TxConsultUser objects.
	 */
	void batchSetConsultAvatarUrl(Collection<TxConsultUser> users);
	/**
	 * Single-user lookup keyed by uid, returning the URL directly.
	 */
	String getConsultAvatarUrl(Long uid);
}
