/*
 * Loads the stored values of custom record keys for one organization and one comment, limited to a
 * given set of key ids.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.roster.dao.TxCustomRecordValueDao;
import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordValue;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class TxCustomRecordValueDaoImpl extends JdbcTemplateDaoSupport<TxCustomRecordValue> implements
		TxCustomRecordValueDao {

	public TxCustomRecordValueDaoImpl() {
		super(TxCustomRecordValue.class);
	}

	@Override
	public List<TxCustomRecordValue> listByOrgCommentKeyIds(Long orgId, Long commentId, Collection<Long> keyIds) {
		SingleSqlBuilder<TxCustomRecordValue> builder = this.createSqlBuilder();
		// A null or empty keyIds ends early with the shared immutable empty list, so no query runs
		// with an empty IN list; callers must not add to the result.
		if(CollectionUtils.isEmpty(keyIds)){
			return Collections.EMPTY_LIST;
		}
		builder.eq("orgId", orgId);
		builder.eq("commentId", commentId);
		builder.in("keyId", keyIds);
		return this.queryList(builder);
	}

}
