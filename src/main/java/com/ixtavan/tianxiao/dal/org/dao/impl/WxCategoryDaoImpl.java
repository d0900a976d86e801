package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.WxCategoryDao;
import com.ixtavan.tianxiao.dal.org.po.WxCategory;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of micro-school categories; deleted ones (isDel) are not read.
 */
@Repository
public class WxCategoryDaoImpl extends JdbcTemplateDaoSupport<WxCategory> implements WxCategoryDao {

    public WxCategoryDaoImpl() {
        super(WxCategory.class);
    }

    /**
     * The org's categories of the type in sort order; a null categoryIds keeps all of them.
     */
    @Override
    public List<WxCategory> getListByParam(Long orgId, Integer type, Collection<Long> categoryIds) {
        SingleSqlBuilder<WxCategory> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("type", type);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        if (categoryIds != null) {
            builder.in("id", categoryIds);
        }
        builder.asc("sort", "id");
        return queryList(builder);
    }

    /**
     * Number of the org's categories of the type with this name.
     */
    @Override
    public int checkExist(Long orgId, Integer type, String name) {
        SingleSqlBuilder<WxCategory> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("orgId", orgId);
        builder.eq("type", type);
        builder.eq("name", name);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }
}
