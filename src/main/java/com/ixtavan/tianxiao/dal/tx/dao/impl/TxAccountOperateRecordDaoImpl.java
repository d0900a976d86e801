/*
 * Spring-registered data-access bean for TxAccountOperateRecord rows; it adds no methods of its
 * own, so every query and write comes from JdbcTemplateDaoSupport and is exposed through
 * TxAccountOperateRecordDao.
 */
package com.ixtavan.tianxiao.dal.tx.dao.impl;

import com.ixtavan.tianxiao.dal.tx.dao.TxAccountOperateRecordDao;
import com.ixtavan.tianxiao.dal.tx.po.TxAccountOperateRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class TxAccountOperateRecordDaoImpl extends JdbcTemplateDaoSupport<TxAccountOperateRecord> implements TxAccountOperateRecordDao {
    private final static Logger log = LoggerFactory.getLogger(TxAccountOperateRecordDaoImpl.class);
}
