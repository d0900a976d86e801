/*
 * Contract to read one sync record by type and to save or update one.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupSyncInfo;

public interface OrgSignupSyncInfoDao {
    OrgSignupSyncInfo getOrgSignupSyncInfo(Integer type);

    void saveOrUpdateSyncInfo(OrgSignupSyncInfo info);
}
