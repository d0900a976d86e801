/*
 * Adds one lookup of an OrgShowInfo by organization and show type to the generic CommonDao
 * operations.
 */
package com.ixtavan.tianxiao.dal.show.dao;

import com.ixtavan.tianxiao.dal.show.po.OrgShowInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgShowInfoDao extends CommonDao<OrgShowInfo>{

	public OrgShowInfo getShowInfo(Long orgId, Integer showType, String... fields);
	
}
