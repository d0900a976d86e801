/*
 * Reads areas over JDBC through the shared SingleSqlBuilder support, matching both bname and level
 * exactly.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class AreaDaoImpl extends JdbcTemplateDaoSupport<Area> implements AreaDao {

    public AreaDaoImpl() {
        super(Area.class);
    }

    @Override
    public List<Area> getAreaByBname(String bname, int level) {
        SingleSqlBuilder<Area> builder = createSqlBuilder();
        builder.eq("bname", bname);
        builder.eq("level", level);
        // Ordering by id keeps the list order stable when several areas share a bname and level.
        builder.asc("id");
        return queryList(builder);
    }
}
