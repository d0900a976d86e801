/*
 * Spring service that fetches an organization's signup-purchase records, filtered by buy status,
 * start time and organization id.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSignupPurchaseService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OrgSignupPurchaseServiceImpl implements OrgSignupPurchaseService {
    @Resource
    private OrgSinupPurchaseDao orgSinupPurchaseDao;
    /**
     * Passes all three filters to the DAO unchanged and in the same order, so how nulls or
     * unmatched values are handled is decided by the DAO query.
     */
    @Override
    public List<OrgSinupPurchase> getOrgSinupPurchase(Integer buyStatus,
            Date startTime, Integer orgId) {
        return orgSinupPurchaseDao.getOrgSinupPurchase(buyStatus, startTime, orgId);
    }

}
