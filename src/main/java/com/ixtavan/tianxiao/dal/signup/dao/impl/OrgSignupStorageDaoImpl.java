/*
 * Stores and reads the rows that link stored pictures to a signup purchase, through the generic
 * JdbcTemplateDaoSupport base typed to OrgSignupStorage. Saving stamps each row with the purchase
 * id, and with a creation time if it has none, before handing it to saveOrUpdate. Reading filters
 * by purchase and org and sorts by id. Deleting collects the rows' ids into a single delByIds
 * call.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupStorageDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupStorage;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the files (storages) attached to signup purchases.
 */
@Repository
public class OrgSignupStorageDaoImpl extends JdbcTemplateDaoSupport<OrgSignupStorage> implements OrgSignupStorageDao {

    public OrgSignupStorageDaoImpl() {
        super(OrgSignupStorage.class);
    }

    /**
     * Saves each row for the purchase: rows with an id are updated, the others inserted.
     */
    @Override
    public void addOrEditOrgSignupStorage(Long purchaseId, Collection<OrgSignupStorage> storages) {
        // A null or empty collection does nothing rather than failing.
        if (CollectionUtils.isEmpty(storages)) {
            return;
        }
        for (OrgSignupStorage storage : storages) {
            // The given purchase id overwrites whatever the row carried, so every row passed in
            // ends up under this purchase.
            storage.setSignupPurchaseId(purchaseId);
            // An existing createTime is kept, so editing a row does not reset the time it was
            // first saved.
            if (storage.getCreateTime() == null) {
                storage.setCreateTime(new Date());
            }
            saveOrUpdate(storage);
        }
    }

    @Override
    public List<OrgSignupStorage> getOrgSignupStorageBySignupPurchaseId(Long purchaseId, Long orgId) {
        SingleSqlBuilder<OrgSignupStorage> builder = createSqlBuilder();
        // Both conditions are always added, so a purchase id alone never matches rows of another
        // org.
        builder.eq("signupPurchaseId", purchaseId);
        builder.eq("orgId", orgId);
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * Deletes the rows by their ids.
     */
    @Override
    public void delOrgSignupStorage(Collection<OrgSignupStorage> storageList) throws Exception {
        if (CollectionUtils.isEmpty(storageList)) {
            return;
        }
        // Only the ids are read from the passed rows; their other fields play no part in the
        // delete.
        List<Long> ids = new ArrayList<>();
        for (OrgSignupStorage storage : storageList) {
            ids.add(storage.getId());
        }
        delByIds(ids);
    }
}
