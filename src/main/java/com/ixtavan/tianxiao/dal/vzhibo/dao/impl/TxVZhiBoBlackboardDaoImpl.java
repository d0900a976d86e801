/*
 * Implements the blackboard lookup on the shared JdbcTemplateDaoSupport base. A query builder gets
 * equality conditions on orgId and lessonId, and uniqueResult returns the row the builder selects.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoBlackboardDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoBlackboard;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TxVZhiBoBlackboardDaoImpl extends JdbcTemplateDaoSupport<TxVZhiBoBlackboard> implements TxVZhiBoBlackboardDao{

	/**
	 * Hands the entity class to the generic base, which this class uses for createSqlBuilder and
	 * uniqueResult.
	 */
	public TxVZhiBoBlackboardDaoImpl() {
		super(TxVZhiBoBlackboard.class);
	}

	@Override
	public TxVZhiBoBlackboard getByLessonId(Integer lessonId, Integer orgId) {
		SingleSqlBuilder<TxVZhiBoBlackboard> builder = createSqlBuilder();
		builder.eq("orgId", orgId); 
		builder.eq("lessonId", lessonId);
		return uniqueResult(builder);
	}
}
