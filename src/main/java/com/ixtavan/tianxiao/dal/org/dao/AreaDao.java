package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

/**
 * The regions (province, city, county by level).
 */
public interface AreaDao extends CommonDao<Area> {

    /** Regions of this level whose short name (bname) is bname, by id. */
    List<Area> getAreaByBname(String bname, int level);
}
