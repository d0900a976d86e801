/*
 * Declares the data access contract for OrgSignupFee rows on CommonDao: loading by one or many
 * purchase ids, and saving one fee or a list.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupFee;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface OrgSignupFeeDao extends CommonDao<OrgSignupFee> {

    /**
     * Collection form of loadByPurchaseId, with the same column-name varargs.
     */
    List<OrgSignupFee> loadByPurchaseIds(Collection<Long> purchaseIds, String... columnNames);

    void saveOrUpdateSignupFee(OrgSignupFee fee);

    void saveSignupFees(List<OrgSignupFee> fees);

    List<OrgSignupFee> loadByPurchaseId(Long purchaseId, String... columnNames);
}
