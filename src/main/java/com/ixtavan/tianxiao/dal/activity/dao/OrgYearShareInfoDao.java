/*
 * Declares a lookup of one organization's share info by its number.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.OrgYearShareInfo;

public interface OrgYearShareInfoDao {
	OrgYearShareInfo selectOrgYearShareInfoByNumber(long orgNumber);
}
