package com.ixtavan.tianxiao.dal.composite.dao;

import com.ixtavan.tianxiao.dal.composite.po.City;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * The cities of the main site, by area id.
 */
public interface CityDao extends CommonDao<City> {
}
