package com.ixtavan.tianxiao.dal.finance.dao;

import com.ixtavan.tianxiao.dal.finance.po.CWDrawcashPurchase;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface CwDrawcashPurchaseDao extends CommonDao<CWDrawcashPurchase> {

    /** The org's withdrawals, newest first, paged when page is given. */
    List<CWDrawcashPurchase> listAll(Long orgId, PageDto page);

    /** The org's withdrawals still in progress (neither done nor returned), newest first. */
    List<CWDrawcashPurchase> listDrawcashing(Long orgId, PageDto page);
}
