/*
 * Declares address-book queries for one organization: all its addresses, the one flagged as last
 * used, and their count.
 */
package com.ixtavan.tianxiao.dal.addressbook.dao;

import com.ixtavan.tianxiao.dal.addressbook.po.TXAddressBook;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TXAddressBookDao extends CommonDao<TXAddressBook> {
	public List<TXAddressBook> getAddressByOrgId(long orgId);

	public TXAddressBook getLastUseAddress(long orgId);
	
	public int getAddressNum(long orgId);
}
