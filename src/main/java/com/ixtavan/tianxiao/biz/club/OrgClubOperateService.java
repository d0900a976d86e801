/*
 * Declares the write-side club jobs: reconciling unbalanced history records and scheduled VIP
 * order syncs, each sync returning an int.
 */
package com.ixtavan.tianxiao.biz.club;

public interface OrgClubOperateService {
    /***
     * 处理历史记录对账不平的记录
     * 
     * @throws Exception
     */
    public void signHistoryHandled(String orgNumber) throws Exception;

    /**
     * 每日定时同步机构vip订单信息
     */
    public int dailySyncOrgVip();

    /**
     * 定时同步新的机构vip订单信息
     */
    public int syncNewOrgVip();

    /**
     * 定时同步升级订单信息
     */
    public int syncUpgradeOrgVip();

}
