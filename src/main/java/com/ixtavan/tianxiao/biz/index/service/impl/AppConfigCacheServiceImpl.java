/*
 * Stores two Redis string values through the inherited redisTemplate: the full list of app configs
 * serialised to JSON, and a caller-supplied string of my-app ids. Both keys are fixed constants,
 * so every caller shares the same two entries.
 */
package com.ixtavan.tianxiao.biz.index.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixtavan.tianxiao.biz.index.service.AppConfigCacheService;
import com.ixtavan.tianxiao.dal.index.po.AppConfig;
import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

/**
 * Keeps the index page's app configs (as JSON) and the "my app" id list in Redis for a day.
 */
@Service
public class AppConfigCacheServiceImpl extends AbstractBaseRedisDao<String, String> implements AppConfigCacheService {

    private static final String KEY_ALL_CONFIGS = "TX_INDEX_APP_CONFIGS";
    private static final String KEY_MY_APPS = "TX_INDEX_MY_APPS";
    /**
     * Each set call restarts the 24-hour expiry, and reads do not extend it.
     */
    private static final long EXPIRE_HOURS = 24;

    @Override
    public List<AppConfig> getAllConfigs() {
        String json = redisTemplate.opsForValue().get(KEY_ALL_CONFIGS);
        try {
            // A JSON parse failure is rethrown as an unchecked IllegalStateException, so callers
            // never handle IOException.
            return JacksonUtil.str2Obj(json, new TypeReference<List<AppConfig>>() {
            });
        } catch (IOException e) {
            throw new IllegalStateException("bad app configs in cache", e);
        }
    }

    @Override
    public void setAllConfigs(List<AppConfig> configs) {
        redisTemplate.opsForValue().set(KEY_ALL_CONFIGS, JacksonUtil.obj2Str(configs), EXPIRE_HOURS, TimeUnit.HOURS);
    }

    @Override
    public String getMyApp() {
        return redisTemplate.opsForValue().get(KEY_MY_APPS);
    }

    @Override
    public void setMyApps(String myAppIds) {
        // A null value removes the key instead of being stored.
        if (myAppIds == null) {
            redisTemplate.delete(KEY_MY_APPS);
            return;
        }
        redisTemplate.opsForValue().set(KEY_MY_APPS, myAppIds, EXPIRE_HOURS, TimeUnit.HOURS);
    }
}
