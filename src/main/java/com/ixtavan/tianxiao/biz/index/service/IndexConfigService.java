/*
 * Supplies home-page data for an org and cascade id: grouped app configs and a my-apps list, both
 * filtered by permission and client version, plus YunyingInfo records, monthly statistics and a
 * reload of the cached app data.
 */
package com.ixtavan.tianxiao.biz.index.service;

import com.ixtavan.tianxiao.biz.index.dto.AppConfigDto;
import com.ixtavan.tianxiao.biz.index.dto.AppConfigListDto;
import com.ixtavan.tianxiao.biz.index.dto.IndexStatistics;
import com.ixtavan.tianxiao.dal.index.po.YunyingInfo;

import java.util.List;

public interface IndexConfigService {
    
    List<AppConfigListDto> getAppConfigs(Long orgId, Integer cascadeId, String version);
    
    List<AppConfigDto> getMyAppConfigs(Long orgId, Integer cascadeId, String version);
    
    /**
     * 获取运营查看信息
     */
    List<YunyingInfo> getYunyingInfos();
    
    void refreshCache();
    
    IndexStatistics getIndexStatistics(Long orgId, Integer cascadeId);
}
