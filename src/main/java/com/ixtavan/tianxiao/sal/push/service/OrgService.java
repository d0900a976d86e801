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
     * @param userId
     * @param userType
     * @return
     */
    public boolean isShowMobile(Long userId, Integer userType);

    /**
     * 从org_sub_account创建一条组织用户的记录
     *
     * @param orgId
     * @param userId
     * @return
     */
    public MsgUserRole getOrgAccountType(long orgId, long userId);

    /**
     * 根据accountId查询orgSubAccount
     *
     * @param accountId
     * @return
     */
    public OrgSubAccount getOrgAccountInfo(int accountId);

}
