/*
 * Returns the WeChat JS-SDK ticket for an org, cached in Redis under a per-org key in the
 * configured database. retrievalJsApiTicket refreshes the org's access token, then serves the
 * cached ticket while its creation time is younger than JS_API_EXPIRED seconds; otherwise
 * refreshTicket fetches a new one. refreshTicket takes a per-org SETNX lock so that only the
 * request holding it writes the cache, while concurrent requests fetch the ticket directly. When
 * the Redis template is absent or any Redis step throws, the ticket is fetched directly through
 * reGetTicket without caching.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.commons.configs.GenericsConfiguration;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.JsAPISDKService;
import com.ixtavan.tianxiao.sal.wechat.dto.JSSDK.JsApiTicket;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.util.JSSDKUtils;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

@Service
public class JsAPISDKServiceImpl implements JsAPISDKService {
    private static final Logger log = LoggerFactory.getLogger(JsAPISDKServiceImpl.class);
    
    @Autowired
    private AuthorizationInfoService authorizationInfoService;

    @Autowired(required = false)
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public JsApiTicket retrievalJsApiTicket(Integer orgId) {
    	// Declared outside the try so the finally block can release it on every path, including
    	// the early returns.
    	RedisConnection connection = null;
    	AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(orgId);
    	// An org with no authorization gets null without touching Redis.
    	if (authorizationInfo == null) { 
    		log.info("current org can not retrieval the jsApiTicket cause by no bind");
    		return null;
    	}
    	try {
    		// The template is an optional bean; when it is absent control drops to the direct
    		// fetch at the end.
    		if (redisTemplate != null) {
    			log.info("获取到redis连接");
    			connection = redisTemplate.getConnectionFactory().getConnection();
    			//切换到配置的redis库进行存储，为了避免用户数据
    			connection.select(WechatProperties.getRedisDB());
    			String redisKey = generateKey(authorizationInfo);
    			byte[] bs = connection.get(redisKey.getBytes());
    			RedisSerializer<?> redisSerializer = redisTemplate.getDefaultSerializer();
    			Object deserialize = redisSerializer.deserialize(bs);
    			// A missing entry, or a configuration flag forcing a refresh, sends the request to
    			// the locked refresh.
    			if (deserialize == null || GenericsConfiguration.needForceReGetJsApiTicket()) {
    				log.info("can not find any jsApiTicket from redis or it is expired , will lock and refresh api_ticket");
    				// A null from refreshTicket (empty ticket) is returned as is,
    				// without the direct fetch.
    				return refreshTicket(connection, authorizationInfo); 
    			} else {
    				// 判断过期时间是否过期
    				JsApiTicket ticket = (JsApiTicket) deserialize;
    				log.info("JsApiTicket 过期时间 param:{}", ticket.getExpiresIn());
    				// Staleness is judged from the ticket's createTime against JS_API_EXPIRED; the
    				// ticket's own expiresIn is used only as the Redis TTL in refreshTicket.
    				boolean isexpire = isAccessTokenExpired(ticket.getCreateTime());
    				log.info("[JsApiTicket] isexpire param:{}", isexpire);
    				if(isexpire){
    					// 过期则重新获取
    					return refreshTicket(connection, authorizationInfo); 
    				} else {
    					log.info("JsApiTicket ticket param:{}, appId param:{}", ticket, authorizationInfo.getAuthorizerAppId());
    					return ticket;
    				}
    			}
    		} else {
    			log.info("find a null instance for redisTemplate and can not retrieval the jsApiTicket");
    		}
    	} catch(Exception e) {
    		// Any exception is logged and control falls through to the direct fetch below, so
    		// callers still get a ticket when Redis fails.
    		log.error("can not retrieval jsapitTicket cause by : {} and will return it without reset it to redis server ", e);
    	} finally {
    		if (connection != null) {
    			try {
    				// Runs after each return in the try as well, so the connection is returned to
    				// its factory on every path.
    				RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
    			} catch (Exception e) {
    				log.info("can not releaseConnection cause by : {} ", e.getCause());
    			}
    		}
    	}
    	// Reached only when the Redis template is absent or an exception was thrown above.
    	return reGetTicket(authorizationInfo);
    }

     
    private JsApiTicket refreshTicket(RedisConnection connection, AuthorizationInfo authorizationInfo) {
        
        // 为了避免同一机构多个请求同时触发，先产生锁
        String lockKey = getLockKey(authorizationInfo);
        JsApiTicket jat = null;
        
        // Only the request that sets the lock refreshes and caches the ticket. Concurrent requests
        // for the same org fetch it directly without caching.
        if (connection.setNX(lockKey.getBytes(), "".getBytes())) {
            try {
                // 先加一个过期时间，避免因为程序崩溃而锁无法去释放
                connection.expire(lockKey.getBytes(), 20); 
                jat = reGetTicket(authorizationInfo);
                // An empty or null ticket string is neither cached nor returned; the caller
                // receives null.
                if (!GenericsUtils.isNullOrEmpty(jat.getJsApiTicket())) {
                    // 将JsAPI ticket存在缓存中
                    RedisSerializer<JsApiTicket> redisSerializer = (RedisSerializer<JsApiTicket>) redisTemplate
                            .getDefaultSerializer();
                    log.info("JsApiTicket jat param:{}", jat);
                    connection.set(generateKey(authorizationInfo).getBytes(), redisSerializer.serialize(jat));
                    // The cached entry expires after the ticket's expiresIn seconds.
                    connection.expire(generateKey(authorizationInfo).getBytes(), jat.getExpiresIn());
                } else {
                    // 未取到有效的ticket
                    jat = null;
                } 
            } finally {
                // 释放锁
                try {
                    // The lock is deleted even when the fetch throws; if the delete itself fails,
                    // the 20-second TTL clears it.
                    connection.del(lockKey.getBytes());
                } catch (Exception e) {
                    log.info("can not del key cause by : {} , and need reset ", e.getCause());
                }
            }
        } else {
            // Another request holds the lock, so this one fetches its own ticket and leaves the
            // cache untouched.
            jat = reGetTicket(authorizationInfo);
        }
        return jat;
    }

    /**
     * Fetches the ticket with the org's access token; the tuple's first item is the ticket string
     * and the second its lifetime in seconds, which defaults to JS_API_EXPIRED when null.
     * createTime is set to now for the staleness check.
     */
    public JsApiTicket reGetTicket(AuthorizationInfo authorizationInfo) {
        JsApiTicket jat = null;
        String accessToken = authorizationInfo.getAuthorizerAccessToken();
        log.info("retrieval jsApiTicket for orgId param:{}", authorizationInfo.getOrgId());
        TwoTuple<String, Integer> apiTicket = JSSDKUtils.trievalJsApiTicket(accessToken);
        String apiTicketStr = apiTicket.first;
        Integer expiredTime = apiTicket.second;
        expiredTime = expiredTime == null ? JS_API_EXPIRED: expiredTime;
        jat = new JsApiTicket();
        jat.setExpiresIn(expiredTime);
        jat.setJsApiTicket(apiTicketStr);
        jat.setOrgId(authorizationInfo.getOrgId());
        jat.setCreateTime(new Date());
        jat.setAppId(authorizationInfo.getAuthorizerAppId());
        return jat;
    }

    private String getLockKey(AuthorizationInfo authorizationInfo) {
        return RedisKeyEnums.CRM.LOCK_JSAPITICKET_1.getRedisKey() + authorizationInfo.getOrgId();
    }


    private String generateKey(AuthorizationInfo authorizationInfo) {
        return RedisKeyEnums.CRM.KEY_JSAPITICKET.getRedisKey() + authorizationInfo.getOrgId();
    }

     
  	/**
  	 * Both times are truncated to whole seconds before subtracting. Example: created at 10.9 s and
  	 * checked at 11.1 s gives 11 − 10 = 1 second of age; the ticket is stale once that age reaches
  	 * JS_API_EXPIRED.
  	 */
  	public boolean isAccessTokenExpired(Date createTime) {
        Date now = new Date();
        if(now.getTime() / 1000 - createTime.getTime() / 1000 >= JS_API_EXPIRED) {
            return true;
        }
        return false;
    }
  	 
}
