package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSubAccountService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The campuses of the orgs. A campus group is a master campus (pid 0) and its slaves (pid = the master's
 * org id); an org without a campus row stands alone.
 */
@Service
public class OrgSubAccountServiceImpl implements OrgSubAccountService {

    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    /** The master campus of the org's group, or null. */
    @Override
    public OrgSubAccount getMaster(Integer orgId) {
        return orgSubAccountDao.getMasterByOrgId(orgId);
    }

    /** The slaves of the master orgId (any status), paged. */
    @Override
    public List<OrgSubAccount> getSlaves(Integer orgId, PageDto pageDto) {
        return getSlavesIgnoreStatus(orgId, pageDto);
    }

    /** The campus group of the org, master first; columns: the properties to load (none: all). */
    @Override
    public List<OrgSubAccount> getMasterAndSlaves(Integer orgId, PageDto pageDto, String... column) {
        OrgSubAccount master = orgSubAccountDao.getMasterByOrgId(orgId);
        if (master == null) {
            return new ArrayList<>();
        }
        Map<String, Object> condition = new HashMap<>();
        condition.put("isdel", DeleteStatus.NORMAL.getValue());
        List<Integer> orgIds = new ArrayList<>();
        orgIds.add(master.getOrgId());
        for (OrgSubAccount slave : orgSubAccountDao.getSlavesByMasterOrgId(master.getOrgId(), null)) {
            orgIds.add(slave.getOrgId());
        }
        condition.put("orgId", orgIds);
        List<OrgSubAccount> accounts = orgSubAccountDao.queryByCondition(condition, pageDto, column);
        List<OrgSubAccount> result = new ArrayList<>();
        for (OrgSubAccount account : accounts) {
            if (master.getOrgId().equals(account.getOrgId())) {
                result.add(0, account);
            } else {
                result.add(account);
            }
        }
        return result;
    }

    /** Number of slave campuses of the master orgId. */
    @Override
    public Integer getSlaveCount(Integer orgId) {
        return orgSubAccountDao.getSlavesByMasterOrgId(orgId, null).size();
    }

    @Override
    public void addOrgSubAccount(OrgSubAccount orgSubAccount) {
        Date now = new Date();
        if (orgSubAccount.getCreateTime() == null) {
            orgSubAccount.setCreateTime(now);
        }
        if (orgSubAccount.getIsdel() == null) {
            orgSubAccount.setIsdel(DeleteStatus.NORMAL.getValue());
        }
        orgSubAccount.setUpdateTime(now);
        orgSubAccountDao.save(orgSubAccount);
    }

    @Override
    public OrgSubAccount getByOrgId(Integer orgId, String... orderBy) {
        return orgSubAccountDao.getByOrgId(orgId);
    }

    @Override
    public List<OrgSubAccount> getByOrgIds(Collection<Integer> orgIds, String... orderBy) {
        return orgSubAccountDao.getByOrgIds(orgIds, null);
    }

    @Override
    public void update(OrgSubAccount orgSubAccount) {
        orgSubAccount.setUpdateTime(new Date());
        orgSubAccountDao.update(orgSubAccount);
    }

    /** The campus row of the slave orgId under the master accountId, whatever its status, or null. */
    @Override
    public OrgSubAccount getSlaveIgnoreStatus(Integer orgId, Integer accountId) {
        OrgSubAccount account = orgSubAccountDao.getByOrgId(orgId);
        return account != null && accountId != null && accountId.equals(account.getPid()) ? account : null;
    }

    /** The slaves of the master orgId, whatever their status, paged. */
    @Override
    public List<OrgSubAccount> getSlavesIgnoreStatus(Integer orgId, PageDto pageDto) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("pid", orgId);
        condition.put("isdel", DeleteStatus.NORMAL.getValue());
        return orgSubAccountDao.queryByCondition(condition, pageDto);
    }

    @Override
    public OrgSubAccount getByOrgIdIgnoreIsdel(Integer orgId) {
        return orgSubAccountDao.getByOrgIdIgnoreDelStatus(orgId);
    }

    @Override
    public OrgSubAccount getByOrgIdIgnoreDelStatus(Integer orgId) {
        return orgSubAccountDao.getByOrgIdIgnoreDelStatus(orgId);
    }

    /** An org without a campus row is a group of its own. */
    @Override
    public List<Long> getAllOrgId(Long orgId) {
        List<Long> orgIds = new ArrayList<>();
        for (OrgSubAccount account : getMasterandslavesOrgId(orgId)) {
            orgIds.add(account.getOrgId().longValue());
        }
        if (orgIds.isEmpty() && orgId != null) {
            orgIds.add(orgId);
        }
        return orgIds;
    }

    @Override
    public List<OrgSubAccount> getMasterandslavesOrgId(Long orgId) {
        return orgId == null ? new ArrayList<>() : getMasterAndSlaves(orgId.intValue(), null);
    }

    @Override
    public boolean isMasterAccount(Long orgId) {
        OrgSubAccount account = orgId == null ? null : orgSubAccountDao.getByOrgId(orgId.intValue());
        return account != null && account.getPid() != null && account.getPid() == 0;
    }
}
