/*
 * Data access for TxSmsCount records: CommonDao plus three methods keyed by organization id, each
 * returning a TxSmsCount.
 */
package com.ixtavan.tianxiao.dal.msg.dao;

import com.ixtavan.tianxiao.dal.msg.po.TxSmsCount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxSmsCountDao extends CommonDao<TxSmsCount> {

    TxSmsCount buySmsCount(Long orgId, int num);

    TxSmsCount decreaseSmsCount(Long orgId);

    /**
     * Overload that also takes a count num.
     */
    TxSmsCount decreaseSmsCount(Long orgId, int num);

}
