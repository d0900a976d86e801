/*
 * Implements the template lookup on JdbcTemplateDaoSupport, filtering on id and on the NORMAL
 * delete status so soft-deleted templates are not returned.
 */
package com.ixtavan.tianxiao.dal.helpcenter.dao.impl;

import com.ixtavan.tianxiao.dal.helpcenter.dao.TxHelpCenterTemplateDao;
import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenterTemplate;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TxHelpCenterTemplateDaoImpl extends JdbcTemplateDaoSupport<TxHelpCenterTemplate> implements TxHelpCenterTemplateDao {

	@Override
	public TxHelpCenterTemplate getNormalTemplateById(Integer id) {
		SingleSqlBuilder<TxHelpCenterTemplate> sb = createSqlBuilder();
		sb.eq("id", id);
		sb.eq("isdel", DeleteStatus.NORMAL.getValue());
		// uniqueResult is used instead of queryList, so the caller receives a single object rather
		// than a list.
		return uniqueResult(sb);
	}

}
