/*
 * Loads feed-source articles by a list of ids, using a single in-clause on the id column of the
 * shared SQL builder.
 */
package com.ixtavan.tianxiao.dal.article.dao.impl;

import com.ixtavan.tianxiao.dal.article.dao.BisArticleInfoDao;
import com.ixtavan.tianxiao.dal.article.po.BisArticleInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BisArticleInfoDaoImpl extends JdbcTemplateDaoSupport<BisArticleInfo> implements BisArticleInfoDao {

    @Override
    public List<BisArticleInfo> listBisArticleInfos(List<Long> ids) {
        SingleSqlBuilder<BisArticleInfo> builder = createSqlBuilder();
        // No sort is added, so the rows need not follow the order of ids.
        builder.in("id", ids);
        return queryList(builder);
    }
}
