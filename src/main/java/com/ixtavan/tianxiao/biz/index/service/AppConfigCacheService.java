/*
 * Stores and returns the cached full app config list, and the comma-separated id string that
 * orders the my-apps selection.
 */
package com.ixtavan.tianxiao.biz.index.service;

import com.ixtavan.tianxiao.dal.index.po.AppConfig;

import java.util.List;

public interface AppConfigCacheService {
    
    List<AppConfig> getAllConfigs();
    
    void setAllConfigs(List<AppConfig> configs);
    
    String getMyApp();
    
    void setMyApps(String myAppIds);
}
