/*
 * Spring repository that stores TxMessage rows through the generic save inherited from
 * JdbcTemplateDaoSupport.
 */
package com.ixtavan.tianxiao.dal.push.dao.impl;

import com.ixtavan.tianxiao.dal.push.dao.TxMessageDao;
import com.ixtavan.tianxiao.dal.push.po.TxMessage;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class TxMessageDaoImpl extends JdbcTemplateDaoSupport<TxMessage> implements TxMessageDao {

	private static final Logger log = LoggerFactory.getLogger(TxMessageDaoImpl.class);

	@Override
	public void insertTxMessage(TxMessage msg) {
		// Delegates straight to the inherited save, with no checks or logging of its own.
		save(msg);
	}
}
