/*
 * Spring repository for event logs that takes all of its behaviour from JdbcTemplateDaoSupport and
 * adds no queries.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoEventLogDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoEventLog;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TxVZhiBoEventLogDaoImpl extends JdbcTemplateDaoSupport<TxVZhiBoEventLog>
		implements TxVZhiBoEventLogDao {

	/**
	 * Passes the entity class so the generic base knows which type it handles.
	 */
	public TxVZhiBoEventLogDaoImpl() {
		super(TxVZhiBoEventLog.class);
	}
}
