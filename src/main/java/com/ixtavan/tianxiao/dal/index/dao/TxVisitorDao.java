/*
 * Data access for visitor records, adding to CommonDao queries by time window, by mobile number
 * and an active count, plus updates keyed by mobile, a status update and a changeSendMail batch
 * update over a collection of ids.
 */
package com.ixtavan.tianxiao.dal.index.dao;

import com.ixtavan.tianxiao.dal.index.po.TxVisitor;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface TxVisitorDao extends CommonDao<TxVisitor> {
	
	public List<TxVisitor> listByTime(Date minDate, Date maxDate);
	
	public List<TxVisitor> listBeforeTime(Date maxDate);
	
	public Integer getActiveCount();
	
	public List<TxVisitor> getByMobile(String mobile);
	
	public void updateByMobile(TxVisitor visitor);
	
	public void modifyPassword(String mobile, String password);
	
	public List<TxVisitor> releaseAccount(Date minDate, Date maxDate);
	
	public void updateStatus(int status, String orderField, int orderKey);
	
	public void changeSendMail(Collection<Integer> ids);
}
