/*
 * Data access contract for event logs that declares no methods of its own.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoEventLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxVZhiBoEventLogDao extends CommonDao<TxVZhiBoEventLog>{

}
