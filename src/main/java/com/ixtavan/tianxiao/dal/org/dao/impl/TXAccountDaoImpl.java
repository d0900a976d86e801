/*
 * Reads accounts not marked deleted: either the newest account of an org, or all accounts at the
 * given VIP levels.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class TXAccountDaoImpl extends JdbcTemplateDaoSupport<TXAccount> implements TXAccountDao {

    public TXAccountDaoImpl() {
        super(TXAccount.class);
    }

    /**
     * Rows whose isdel is not NORMAL are skipped, and status is optional. Descending id with a
     * one-row limit yields the newest matching account; e.g. ids 4 and 9 for the org give 9. A
     * null orgId returns null.
     */
    @Override
    public TXAccount getByOrgId(Integer orgId, Integer status) {
        if (orgId == null) {
            return null;
        }
        SingleSqlBuilder<TXAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * An empty level collection returns an empty list without a query. status and accountType
     * filter only when non-null.
     */
    @Override
    public List<TXAccount> getTXAccountByLevelStatusType(Collection<Integer> vipLevels, Integer status,
            Integer accountType) {
        if (CollectionUtils.isEmpty(vipLevels)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<TXAccount> builder = createSqlBuilder();
        builder.in("vipLevel", vipLevels);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        if (accountType != null) {
            builder.eq("accountType", accountType);
        }
        return queryList(builder);
    }
}
