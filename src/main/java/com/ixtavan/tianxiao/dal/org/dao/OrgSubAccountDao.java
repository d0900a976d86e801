package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * The campuses of the orgs: a master campus has pid 0, a slave campus the org id of its master. Unless a
 * method says otherwise, deleted rows (isdel 1) are left out.
 */
public interface OrgSubAccountDao extends CommonDao<OrgSubAccount> {

    /** The org's campus row, or null. */
    OrgSubAccount getByOrgId(Integer orgId);

    /** The org's campus row, deleted or not (the newest), or null. */
    OrgSubAccount getByOrgIdIgnoreDelStatus(Integer orgId);

    /** Campuses of the orgs, with this status and account type (null = any), paged. */
    List<OrgSubAccount> getByOrgIds(Collection<Integer> orgIds, Integer status, Integer accountType, PageDto pageDto);

    /** Campuses of the orgs with this status (null = any). */
    List<OrgSubAccount> getByOrgIds(Collection<Integer> orgIds, Integer status, String... props);

    /** The master campus of the org's group: its own row when it is a master, else its master's row. */
    OrgSubAccount getMasterByOrgId(Integer orgId);

    /** The slave campuses of a master, with this status (null = any). */
    List<OrgSubAccount> getSlavesByMasterOrgId(Integer masterOrgId, Integer status);

    /** The slave campuses of the masters. */
    List<OrgSubAccount> getSlavesByMasterOrgIds(Collection<Integer> masterOrgIds);

    /** Marks the org's campus row deleted. */
    int deleteByOrgid(Integer orgId);
}
