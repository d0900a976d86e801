/*
 * Data-access contract for OrgBankInfo: shared CommonDao operations plus single-record lookups by
 * bank number or by icon URL.
 */
package com.ixtavan.tianxiao.dal.finance.dao;

import com.ixtavan.tianxiao.dal.finance.po.OrgBankInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

;

public interface OrgBankInfoDao extends CommonDao<OrgBankInfo> {

    OrgBankInfo getCardByNo(String bankNo);
    
    public OrgBankInfo getCardByIconUrl(String iconUrl) ;
}
