/*
 * Declares reads and a save of an org's text message by type.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;

public interface OrgTxtMsgService {
	OrgTxtMsg getOrgTxtByIdAndType(int orgId,int type);
	
	/**
	 * type is a String here but an int in the other two methods.
	 */
	OrgTxtMsg queryOrgTxtByType(int orgId, String type);
	
	void saveOrUpdateTxtByType(int orgId, int type, String msgTemplate);
}
