/*
 * Data access for the fee items of a purchase. It loads them for one purchase or a set of
 * purchases in ascending id order. It writes them one at a time, choosing update or insert by id,
 * or as a batch through saveAll.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupFeeDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupFee;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * The fee items (other than courses) bought with a signup purchase (yunying.org_signup_fee).
 */
@Repository
public class OrgSignupFeeDaoImpl extends JdbcTemplateDaoSupport<OrgSignupFee> implements OrgSignupFeeDao {

    public OrgSignupFeeDaoImpl() {
        super(OrgSignupFee.class);
    }

    @Override
    public List<OrgSignupFee> loadByPurchaseIds(Collection<Long> purchaseIds, String... columnNames) {
        // Returns without a query for null or empty purchaseIds, so an empty set costs nothing.
        if (CollectionUtils.isEmpty(purchaseIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgSignupFee> builder = createSqlBuilder(columnNames);
        builder.in("signupPurchaseId", purchaseIds);
        builder.asc("id");
        return queryList(builder);
    }

    /** Updates a fee with an id, saves one without. */
    @Override
    public void saveOrUpdateSignupFee(OrgSignupFee fee) {
        // An id of 0 or below counts as new: a fee with id 0 is inserted, one with id 12 is
        // updated.
        if (fee.getId() > 0) {
            update(fee);
        } else {
            save(fee);
        }
    }

    @Override
    public void saveSignupFees(List<OrgSignupFee> fees) {
        // A null or empty list skips saveAll entirely.
        if (CollectionUtils.isNotEmpty(fees)) {
            saveAll(fees);
        }
    }

    @Override
    public List<OrgSignupFee> loadByPurchaseId(Long purchaseId, String... columnNames) {
        // columnNames is passed to the builder as in loadByPurchaseIds, and rows come in ascending
        // id order.
        SingleSqlBuilder<OrgSignupFee> builder = createSqlBuilder(columnNames);
        builder.eq("signupPurchaseId", purchaseId);
        builder.asc("id");
        return queryList(builder);
    }
}
