/*
 * Data access for help-center entries: the shared CommonDao operations plus a lookup of entries
 * under a parent id within a tab.
 */
package com.ixtavan.tianxiao.dal.helpcenter.dao;

import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenter;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxHelpCenterDao extends CommonDao<TxHelpCenter> {
	/**
	 * 得到下面的问题集合
	 * @param pid
	 * @return
	 */
	public List<TxHelpCenter> getByPid(Integer pid, Integer tabIndex);
}
