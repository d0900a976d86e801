package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The sign-up purchases of the orgs as the pay service reports them. A null filter argument is no filter.
 */
public interface OrgSinupPurchaseDao extends CommonDao<OrgSinupPurchase> {

    OrgSinupPurchase getByPurchaseId(Long purchaseId);

    List<OrgSinupPurchase> getByPurchaseIds(Collection<Long> purchaseIds);

    /** The org's purchases with this status paid at or after startTime, by pay time. */
    List<OrgSinupPurchase> getOrgSinupPurchase(Integer status, Date startTime, Integer orgId);

    /** At most maxSize purchases with this status changed at or after syncTime, oldest change first. */
    List<OrgSinupPurchase> searchByUpdateTimeAndStatus(Integer status, Date syncTime, Integer maxSize);
}
