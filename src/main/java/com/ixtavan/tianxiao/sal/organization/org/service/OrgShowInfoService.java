/*
 * Declares a read and a save of show info keyed by org id and an int type.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.show.po.OrgShowInfo;

public interface OrgShowInfoService {
	OrgShowInfo getOrgShowInfo(long orgId,int type);
	
	void saveOrgShowInfo(long orgId,int type,String content);
}
