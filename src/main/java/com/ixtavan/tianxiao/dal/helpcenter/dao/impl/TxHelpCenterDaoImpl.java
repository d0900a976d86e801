/*
 * Implements the help-center lookup on JdbcTemplateDaoSupport by building one query with three
 * equality conditions and returning every matching row as a list.
 */
package com.ixtavan.tianxiao.dal.helpcenter.dao.impl;

import com.ixtavan.tianxiao.dal.helpcenter.dao.TxHelpCenterDao;
import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenter;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TxHelpCenterDaoImpl extends JdbcTemplateDaoSupport<TxHelpCenter> implements TxHelpCenterDao {

	@Override
	public List<TxHelpCenter> getByPid(Integer pid, Integer tabIndex) {
		SingleSqlBuilder<TxHelpCenter> sb = createSqlBuilder();
		sb.eq("pid", pid);
		sb.eq("tabIndex" , tabIndex);
		// Soft-deleted rows are excluded by requiring isdel to equal the NORMAL delete status.
		sb.eq("isdel", DeleteStatus.NORMAL.getValue());
		return queryList(sb);
	}

}
