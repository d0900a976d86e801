/*
 * Fetches the SMS account record of one organisation for one send month, given as a Timestamp.
 */
package com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend;

import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsAccount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.sql.Timestamp;

public interface SmsAccountDao extends CommonDao<SmsAccount> {

    SmsAccount getSmsAccountInfo(Long orgId, Timestamp sendMonth);
}
