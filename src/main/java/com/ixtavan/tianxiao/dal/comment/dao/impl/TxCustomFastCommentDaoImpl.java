/*
 * Reads an org's quick-comment templates through the shared sql builder: the ordered list, the
 * highest sort value, the count, and a lookup by exact text. Each method starts a fresh builder
 * filtered on orgId and runs one query, so no state is carried between calls.
 */
package com.ixtavan.tianxiao.dal.comment.dao.impl;

import com.ixtavan.tianxiao.dal.comment.dao.TxCustomFastCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.TxCustomFastComment;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the quick-comment templates of orgs, kept in sort order.
 */
@Repository
public class TxCustomFastCommentDaoImpl extends JdbcTemplateDaoSupport<TxCustomFastComment>
        implements TxCustomFastCommentDao {

    public TxCustomFastCommentDaoImpl() {
        super(TxCustomFastComment.class);
    }

    /**
     * The org's templates in sort order, at most number of them (all when number is null).
     */
    @Override
    public List<TxCustomFastComment> getCommentsByOrgId(Long orgId, Integer number) {
        SingleSqlBuilder<TxCustomFastComment> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // Ties on sort fall back to id, so templates with equal sort values still come back in a
        // stable order.
        builder.asc("sort", "id");
        if (number != null) {
            builder.setMaxSize(number);
        }
        return queryList(builder);
    }

    /**
     * The highest sort value of the org's templates, 0 when it has none.
     */
    @Override
    public int getMaxSortByOrgId(Long orgId) {
        SingleSqlBuilder<TxCustomFastComment> builder = createSqlBuilder();
        builder.max("sort", "maxSort");
        builder.eq("orgId", orgId);
        // SQL MAX over no rows gives a single null, which the next line turns into 0.
        Integer max = queryForObject(builder, Integer.class);
        return max == null ? 0 : max;
    }

    @Override
    public int countByOrgId(Long orgId) {
        SingleSqlBuilder<TxCustomFastComment> builder = createSqlBuilder();
        // Counts ids over all the org's rows; the null guard covers a query that yields no value.
        builder.count("id", "total");
        builder.eq("orgId", orgId);
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    @Override
    public TxCustomFastComment getByOrgIdAndComment(Long orgId, String comment) {
        SingleSqlBuilder<TxCustomFastComment> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("comment", comment);
        // Capped at one row, so repeated texts under one org still give a single result; with no
        // order set, which duplicate comes back is up to the database.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
