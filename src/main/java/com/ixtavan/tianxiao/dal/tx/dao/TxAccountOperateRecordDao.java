package com.ixtavan.tianxiao.dal.tx.dao;

import com.ixtavan.tianxiao.dal.tx.po.TxAccountOperateRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * 账号操作记录操作Dao
 *
 */
public interface TxAccountOperateRecordDao extends CommonDao<TxAccountOperateRecord> {
	
}
