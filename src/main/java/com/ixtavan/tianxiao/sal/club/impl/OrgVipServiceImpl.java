package com.ixtavan.tianxiao.sal.club.impl;

import com.ixtavan.tianxiao.dal.club.dao.OrgVipDao;
import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.sal.club.OrgVipService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Org VIPs (club memberships), through the OrgVipDao.
 */
@Service
public class OrgVipServiceImpl implements OrgVipService {
    @Autowired
    private OrgVipDao orgVipDao;

    /**
     * The first VIP in force with days left whose id is above the given one (the daily count-down passes the
     * previous VIP's id, 0 to start), or null.
     */
    @Override
    public OrgVip getSingleNormalOrgVip(Integer orgId) {
        return orgVipDao.getNormalOrgVip(orgId);
    }

    @Override
    public void updateOrgVip(OrgVip orgVip) {
        orgVipDao.update(orgVip);
    }

    @Override
    public OrgVip getLastOrgVip() {
        return orgVipDao.getLastOrgVip();
    }

    @Override
    public void saveAll(List<OrgVip> orgVips) {
        orgVipDao.saveAll(orgVips);
    }

    /**
     * The org's VIPs in force, newest first.
     */
    @Override
    public List<OrgVip> getOrgVipByOrgNumber(Integer orgNumber) {
        return orgVipDao.getByOrgNumber(orgNumber);
    }

    /**
     * All the org's VIPs, also those replaced by an upgrade, newest first.
     */
    @Override
    public List<OrgVip> getTotalOrgVipByOrgNumber(Integer orgNumber) {
        return orgVipDao.getTotalByOrgNumber(orgNumber);
    }
}
