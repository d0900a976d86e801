package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXAppPv;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TXAppPvDao extends CommonDao<TXAppPv> {

    /** Page views per org created within [begin, end]; orgs without any are absent. */
    Map<Integer, Integer> getByOrgIds(List<Integer> orgIds, Date begin, Date end);
}
