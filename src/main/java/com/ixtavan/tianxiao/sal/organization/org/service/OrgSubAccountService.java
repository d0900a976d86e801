package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

public interface OrgSubAccountService {
    OrgSubAccount getMaster(Integer orgId);

    List<OrgSubAccount> getSlaves(Integer orgId, PageDto pageDto);

    /**
     * The trailing column varargs may be left empty, so a call with only orgId and pageDto also
     * compiles.
     */
    List<OrgSubAccount> getMasterAndSlaves(Integer orgId, PageDto pageDto, String... column);

    Integer getSlaveCount(Integer orgId);

    void addOrgSubAccount(OrgSubAccount orgSubAccount);

    /**
     * orderBy is varargs, so it may be omitted entirely.
     */
    OrgSubAccount getByOrgId(Integer orgId, String... orderBy);

    List<OrgSubAccount> getByOrgIds(Collection<Integer> orgIds, String... orderBy);
    void update(OrgSubAccount orgSubAccount);
    
    OrgSubAccount getSlaveIgnoreStatus(Integer orgId,Integer accountId);

    List<OrgSubAccount> getSlavesIgnoreStatus(Integer orgId, PageDto pageDto);

    OrgSubAccount getByOrgIdIgnoreIsdel(Integer orgId);

    OrgSubAccount getByOrgIdIgnoreDelStatus(Integer orgId);

    /** Org ids of the org's campus group (its master and the master's slaves). */
    List<Long> getAllOrgId(Long orgId);

    /** The org's campus group: its master first, then the master's slaves. */
    List<OrgSubAccount> getMasterandslavesOrgId(Long orgId);

    /** Whether the org is a master campus. */
    boolean isMasterAccount(Long orgId);
}
