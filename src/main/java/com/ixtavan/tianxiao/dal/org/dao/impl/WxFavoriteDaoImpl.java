/*
 * Lists an org's WxFavorite rows for one business id across several favorite types, using the
 * shared SQL builder on top of JdbcTemplateDaoSupport.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxFavoriteDao;
import com.ixtavan.tianxiao.dal.org.po.WxFavorite;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class WxFavoriteDaoImpl extends JdbcTemplateDaoSupport<WxFavorite> implements WxFavoriteDao {

    @Override
    public List<WxFavorite> listByTypesAndBizId(@NonNull Long orgId, List<Integer> types, @NonNull Long bizId) {
        // A null or empty types list returns a new empty list without querying, so the IN clause
        // is never built empty.
        if(CollectionUtils.isEmpty(types)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<WxFavorite> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("type", types);
        builder.eq("bizId", bizId);
        return this.queryList(builder);
    }

}
