/*
 * Data-access contract for organisation VIP records, with lookups by organisation number and one
 * that fetches the last record overall.
 */
package com.ixtavan.tianxiao.dal.club.dao;

import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgVipDao extends CommonDao<OrgVip> {
    public OrgVip getNormalOrgVip(Integer orgNumber);

    public OrgVip getLastOrgVip();

    public List<OrgVip> getByOrgNumber(Integer orgNumber);

    public List<OrgVip> getTotalByOrgNumber(Integer orgNumber);
}
