/*
 * Lists an org's withdrawals newest first. Both public methods delegate to one private list
 * method, which differs only in whether the finished statuses are excluded. Paging applies only
 * when a page is given; with a null page every matching row is returned.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import com.ixtavan.tianxiao.dal.finance.dao.CwDrawcashPurchaseDao;
import com.ixtavan.tianxiao.dal.finance.po.CWDrawcashPurchase;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Withdrawals of orgs (yunying.cw_drawcash_purchase).
 */
@Repository
public class CwDrawcashPurchaseDaoImpl extends JdbcTemplateDaoSupport<CWDrawcashPurchase>
        implements CwDrawcashPurchaseDao {

    /** Statuses of finished withdrawals: 2 done, 3 and 5 returned. */
    private static final List<Integer> FINISHED = Arrays.asList(2, 3, 5);

    public CwDrawcashPurchaseDaoImpl() {
        super(CWDrawcashPurchase.class);
    }

    @Override
    public List<CWDrawcashPurchase> listAll(Long orgId, PageDto page) {
        return list(orgId, false, page);
    }

    @Override
    public List<CWDrawcashPurchase> listDrawcashing(Long orgId, PageDto page) {
        return list(orgId, true, page);
    }

    private List<CWDrawcashPurchase> list(Long orgId, boolean inProgress, PageDto page) {
        SingleSqlBuilder<CWDrawcashPurchase> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // NOT IN keeps every status other than 2, 3 and 5, including any value outside the known
        // set; for example, statuses 1 and 4 are kept.
        if (inProgress) {
            builder.notin("status", FINISHED);
        }
        // id breaks ties among withdrawals with the same createTime, so the order is stable across
        // pages.
        builder.desc("createTime", "id");
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }
}
