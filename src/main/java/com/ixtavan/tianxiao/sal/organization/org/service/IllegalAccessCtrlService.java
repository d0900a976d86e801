package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.BaseResponse;

public interface IllegalAccessCtrlService {

	/**
	 * True only when the hash at sKey in the given database has a locked field that parses as
	 * true.
	 */
	public boolean isLocked(String sKey, int redisDb);

	/**
	 * 避免非法访问
	 * 
	 * @param redisKey
	 * @param redisDb
	 * @param type
	 *            0:密码错误次数累计锁定，1:验证码错误次数累计锁定
	 * @return
	 */
	public BaseResponse detect(String redisKey, int redisDb, int type);

}
