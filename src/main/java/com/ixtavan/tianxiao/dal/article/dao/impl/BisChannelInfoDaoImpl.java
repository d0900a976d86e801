package com.ixtavan.tianxiao.dal.article.dao.impl;

import com.ixtavan.tianxiao.dal.article.dao.BisChannelInfoDao;
import com.ixtavan.tianxiao.dal.article.po.BisChannelInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Channels of the feed source matching the given type names: by their own name, or (the "other" channels)
 * by the name they are linked to (extraLikeId) while having another name.
 */
@Repository
public class BisChannelInfoDaoImpl extends JdbcTemplateDaoSupport<BisChannelInfo> implements BisChannelInfoDao {

    @Override
    public List<BisChannelInfo> listBisChannelInfos(List<String> extraLikeIds) {
        SingleSqlBuilder<BisChannelInfo> builder = createSqlBuilder();
        builder.in("name", extraLikeIds);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<BisChannelInfo> listOtherBisChannelInfos(List<String> extraLikeIds) {
        SingleSqlBuilder<BisChannelInfo> builder = createSqlBuilder();
        builder.in("extraLikeId", extraLikeIds);
        builder.notin("name", extraLikeIds);
        builder.asc("id");
        return queryList(builder);
    }
}
