/*
 * Implements the SMS account lookup with the JdbcTemplateDaoSupport query builder, matching on
 * both orgId and sendMonth.
 */
package com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.impl;

import com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.SmsAccountDao;
import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

@Repository
public class SmsAccountDaoImpl extends JdbcTemplateDaoSupport<SmsAccount> implements SmsAccountDao {

    @Override
    public SmsAccount getSmsAccountInfo(Long orgId, Timestamp sendMonth) {
        SingleSqlBuilder<SmsAccount> smsAccountSingleSqlBuilder = createSqlBuilder();
        // Field names are plain strings and are not checked at compile time, so they must match
        // what the builder maps for SmsAccount.
        smsAccountSingleSqlBuilder.eq("orgId", orgId);
        smsAccountSingleSqlBuilder.eq("sendMonth", sendMonth);
        // Asks for a single result under both conditions, so orgId and sendMonth together act as
        // the key.
        return uniqueResult(smsAccountSingleSqlBuilder);
    }

}
