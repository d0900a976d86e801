package com.ixtavan.tianxiao.dal.redis.dao;

import java.util.Collection;
import java.util.Map;

/**
 * Description:<br>
 * <p>
 * 头像缓存基本接口
 */
public interface AvatarRedisDao {
	/**
	 * 根据id取消息用户的头像URL
	 * @param consultUserId
	 * @param isConsultUser 是否为咨询用户
	 * @return
	 */
	public String getAvatarUrl(Long consultUserId,boolean isConsultUser);
	
	/**
	 * 批量获取头像URL
	 * @param ids
	 * @param isConsultUser 是否为咨询用户
	 * @return
	 */
	public Map<Long,String> getAvatarUrls(Collection<? extends Long> ids,boolean isConsultUser);
}
