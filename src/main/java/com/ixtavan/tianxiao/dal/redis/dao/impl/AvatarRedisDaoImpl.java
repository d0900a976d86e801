/*
 * Implements the avatar URL cache lookups as a Redis-backed DAO, inheriting its Redis access from
 * the generic base DAO keyed by String with Object values.
 */
package com.ixtavan.tianxiao.dal.redis.dao.impl;

import com.ixtavan.tianxiao.dal.redis.dao.AvatarRedisDao;
import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Marks this class as a Spring repository bean, so it can be injected wherever an AvatarRedisDao
 * is required.
 */
@Repository
public class AvatarRedisDaoImpl extends AbstractBaseRedisDao<String,Object> implements AvatarRedisDao{

	private static final Logger log = LoggerFactory.getLogger(AvatarRedisDaoImpl.class);
	
	@Override
	public String getAvatarUrl(Long consultUserId, boolean isConsultUser) {
		return null;
	}

	@Override
	public Map<Long, String> getAvatarUrls(Collection<? extends Long> ids,
			boolean isConsultUser) {
		return null;
	}

}
