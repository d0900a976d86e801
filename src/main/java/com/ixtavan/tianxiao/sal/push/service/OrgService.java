package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;

/**
 * getOrgAccountInfo takes an int accountId while getOrgAccountType takes primitive long ids;
 * isShowMobile accepts boxed values that may be null.
 */
public interface OrgService {
    /**
     * 电话是否显示
     *
     * @param orgId
     * @param cascadeId
     * @return
     */
    public boolean isShowMobile(Long orgId, Integer cascadeId);

    /**
     * 从org_sub_account创建一条组织用户的记录
     *
     * @param orgId
     * @param cascadeId
     * @return
     */
    public MsgUserRole getOrgAccountType(long orgId, long cascadeId);

    /**
     * 根据orgId查询orgSubAccount
     *
     * @param orgId
     * @return
     */
    public OrgSubAccount getOrgAccountInfo(int orgId);

}
