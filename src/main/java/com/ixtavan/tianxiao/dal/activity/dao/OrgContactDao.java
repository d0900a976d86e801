/*
 * Declares the write operation for storing an organization contact record.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.OrgContact;

public interface OrgContactDao {
	void insertOrgContact(OrgContact contact);
	
	
}
