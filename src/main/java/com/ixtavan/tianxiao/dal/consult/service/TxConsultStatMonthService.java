package com.ixtavan.tianxiao.dal.consult.service;

/**
 * Persists monthly consultation statistics keyed by org, consult user and user.
 */
public interface TxConsultStatMonthService {
         
	/**
	 * 保存统计信息	
	 * @param orgId
	 * @param consultUserId
	 * @param userId
	 * @param status
	 * @param sourceType
	 * @param number
	 */
	public void saveStat(long orgId, long consultUserId, long userId, int status, int sourceType, int number);
	
}
