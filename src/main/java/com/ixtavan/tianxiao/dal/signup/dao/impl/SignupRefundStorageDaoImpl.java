/*
 * Looks up the pictures attached to refunds for one org, through the generic
 * JdbcTemplateDaoSupport base typed to TxSignupRefundStorage. The single query always filters by
 * orgId. It adds an equality condition for each other argument that is not null, then sorts by id
 * ascending.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.SignupRefundStorageDao;
import com.ixtavan.tianxiao.dal.signup.po.TxSignupRefundStorage;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Pictures attached to refunds (yunying.tx_signup_refund_storage).
 */
@Repository
public class SignupRefundStorageDaoImpl extends JdbcTemplateDaoSupport<TxSignupRefundStorage>
        implements SignupRefundStorageDao {

    public SignupRefundStorageDaoImpl() {
        super(TxSignupRefundStorage.class);
    }

    /**
     * The org's pictures matching every filter given (null filters are left out), in the order saved.
     */
    @Override
    public List<TxSignupRefundStorage> getTxSignupRefundStorage(Long orgId, Long refundId, Long storageId,
            Long productId, Long productType) {
        SingleSqlBuilder<TxSignupRefundStorage> builder = createSqlBuilder();
        // orgId is always a condition, while the four below are skipped when null. Passing only
        // orgId therefore returns all of the org's refund pictures.
        builder.eq("orgId", orgId);
        if (refundId != null) {
            builder.eq("refundId", refundId);
        }
        if (storageId != null) {
            builder.eq("storageId", storageId);
        }
        if (productId != null) {
            builder.eq("productId", productId);
        }
        if (productType != null) {
            builder.eq("productType", productType);
        }
        builder.asc("id");
        return queryList(builder);
    }
}
