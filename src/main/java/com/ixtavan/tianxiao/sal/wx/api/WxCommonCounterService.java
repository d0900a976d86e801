/*
 * Declares counters addressed by a main key plus a sub key, with create, step by one and bulk
 * reads that return values keyed by sub key.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxCommonCounter;
import com.ixtavan.tianxiao.sal.wx.model.WxCommonCounterKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WxCommonCounterService {

    public boolean create(WxCommonCounter wxCommonCounter);

    //counter 计数
    public boolean addOne(WxCommonCounterKey wxCommonCounterKey);

    public boolean subOne(WxCommonCounterKey wxCommonCounterKey);

    public boolean addOneForMaxValue(WxCommonCounterKey wxCommonCounterKey, Long maxValue);

    public boolean exist(WxCommonCounterKey wxCommonCounterKey);

    public Long getCurrentCountByKey(WxCommonCounterKey wxCommonCounterKey);

    public List<WxCommonCounter> getListByKeys(String mainKey, Collection<String> subKeys);

    public Map<String, Long> getMapByKeys(String mainKey, Collection<String> subKeys);

    /**
     * Despite its name it returns a Map, not a List, for one main key.
     */
    public Map<String, Long> getListByMainKey(String mainKey);

}
