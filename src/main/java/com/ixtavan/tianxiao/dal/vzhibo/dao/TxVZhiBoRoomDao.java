/*
 * Data access contract for rooms that relies only on the generic CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoRoom;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxVZhiBoRoomDao extends CommonDao<TxVZhiBoRoom> {
}
