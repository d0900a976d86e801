/*
 * Data access for help-center templates, extending CommonDao with one lookup of a non-deleted
 * template by id.
 */
package com.ixtavan.tianxiao.dal.helpcenter.dao;

import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenterTemplate;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxHelpCenterTemplateDao extends CommonDao<TxHelpCenterTemplate> {
	
	public TxHelpCenterTemplate getNormalTemplateById(Integer id);
	
}
