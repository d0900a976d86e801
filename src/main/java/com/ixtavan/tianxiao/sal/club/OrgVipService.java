/*
 * Declares the org VIP service: a single lookup by org id, list lookups by org number, fetching
 * the last VIP, and updating one or saving a batch.
 */
package com.ixtavan.tianxiao.sal.club;

import com.ixtavan.tianxiao.dal.club.po.OrgVip;

import java.util.List;

public interface OrgVipService {

    OrgVip getSingleNormalOrgVip(Integer orgId);

    void updateOrgVip(OrgVip orgVip);

    OrgVip getLastOrgVip();

    void saveAll(List<OrgVip> orgVips);

    List<OrgVip> getOrgVipByOrgNumber(Integer orgNumber);

    List<OrgVip> getTotalOrgVipByOrgNumber(Integer orgNumber);
    
}
