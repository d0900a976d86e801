/*
 * Repository for City rows that adds nothing of its own: every operation comes from the support
 * base bound to City.
 */
package com.ixtavan.tianxiao.dal.composite.dao.impl;

import com.ixtavan.tianxiao.dal.composite.dao.CityDao;
import com.ixtavan.tianxiao.dal.composite.po.City;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class CityDaoImpl extends JdbcTemplateDaoSupport<City> implements CityDao {

    public CityDaoImpl() {
        super(City.class);
    }
}
