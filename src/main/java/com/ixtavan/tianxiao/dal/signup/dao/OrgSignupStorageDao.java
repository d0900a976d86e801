/*
 * Extends CommonDao with purchase-scoped storage operations: a bulk add-or-edit under one purchase
 * id, a lookup by purchase and org ids, and a bulk delete that declares a checked Exception.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupStorage;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface OrgSignupStorageDao extends CommonDao<OrgSignupStorage> {

    void addOrEditOrgSignupStorage(Long purchaseId, Collection<OrgSignupStorage> storages);

    List<OrgSignupStorage> getOrgSignupStorageBySignupPurchaseId(Long purchaseId, Long orgId);

    void delOrgSignupStorage(Collection<OrgSignupStorage> storageList) throws Exception;
}
