package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxCommonCounterDao;
import com.ixtavan.tianxiao.dal.org.po.WxCommonCounter;
import com.ixtavan.tianxiao.sal.wx.api.WxCommonCounterService;
import com.ixtavan.tianxiao.sal.wx.model.WxCommonCounterKey;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Counters of the online school (e.g. the orders of a course: main key course_order_count, second key the course
 * id), one row per (main key, second key); a counter that is counted up for the first time is created.
 */
@Service
public class WxCommonCounterServiceImpl implements WxCommonCounterService {

    @Autowired
    private WxCommonCounterDao wxCommonCounterDao;

    @Override
    public boolean create(WxCommonCounter wxCommonCounter) {
        Date now = new Date();
        if (wxCommonCounter.getValue() == null) {
            wxCommonCounter.setValue(0L);
        }
        wxCommonCounter.setCreateTime(now);
        wxCommonCounter.setUpdateTime(now);
        wxCommonCounterDao.save(wxCommonCounter);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean addOne(WxCommonCounterKey key) {
        if (wxCommonCounterDao.addOne(key.getMainKey(), key.getSecondaryKey()) > 0) {
            return true;
        }
        return create(counter(key, 1L));
    }

    /** False when the counter is missing or already 0. */
    @Override
    public boolean subOne(WxCommonCounterKey key) {
        return wxCommonCounterDao.subOne(key.getMainKey(), key.getSecondaryKey()) > 0;
    }

    /** False when the counter has reached maxValue. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean addOneForMaxValue(WxCommonCounterKey key, Long maxValue) {
        if (!exist(key)) {
            create(counter(key, 0L));
        }
        return wxCommonCounterDao.addOneForMaxValue(key.getMainKey(), key.getSecondaryKey(), maxValue) > 0;
    }

    @Override
    public boolean exist(WxCommonCounterKey key) {
        return wxCommonCounterDao.getByKey(key.getMainKey(), key.getSecondaryKey()) != null;
    }

    /** 0 for a counter that does not exist. */
    @Override
    public Long getCurrentCountByKey(WxCommonCounterKey key) {
        Long value = wxCommonCounterDao.getValueByKey(key.getMainKey(), key.getSecondaryKey());
        return value == null ? 0L : value;
    }

    @Override
    public List<WxCommonCounter> getListByKeys(String mainKey, Collection<String> subKeys) {
        return wxCommonCounterDao.getListBySecondekeys(mainKey, subKeys);
    }

    /** Value per second key, for the keys that have a counter. */
    @Override
    public Map<String, Long> getMapByKeys(String mainKey, Collection<String> subKeys) {
        return wxCommonCounterDao.getMapBySecondekeys(mainKey, subKeys);
    }

    /** Value per second key of every counter of the main key. */
    @Override
    public Map<String, Long> getListByMainKey(String mainKey) {
        Map<String, Long> map = new LinkedHashMap<>();
        for (WxCommonCounter counter : wxCommonCounterDao.getListByMainKey(mainKey)) {
            map.put(counter.getSecondKey(), counter.getValue());
        }
        return map;
    }

    private static WxCommonCounter counter(WxCommonCounterKey key, Long value) {
        WxCommonCounter counter = new WxCommonCounter();
        counter.setMainKey(key.getMainKey());
        counter.setSecondKey(key.getSecondaryKey());
        counter.setValue(value);
        return counter;
    }
}
