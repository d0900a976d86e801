/*
 * Finance account records per organization: a drawcash total as a primitive double, the record
 * current at a given date, and the largest record id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccountRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;

public interface OrgFinanceAccountRecordDao extends CommonDao<OrgFinanceAccountRecord> {

	public double sumDrawcashMoney(long orgId);

	OrgFinanceAccountRecord currentAccount(Long orgId, Date date, String... fields);

	Integer maxFinanceInfoRecordId();


}
