/*
 * Looks up SMS pay-link records by SMS key or by purchase, and counts the links sent to a mobile
 * since a date. Each lookup orders newest first and caps the result at one row, so uniqueResult
 * sees a single record even when several match.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupOnlinePayDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupOnlinePay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the online-pay links sent by SMS for signup purchases.
 */
@Repository
public class OrgSignupOnlinePayDaoImpl extends JdbcTemplateDaoSupport<OrgSignupOnlinePay>
        implements OrgSignupOnlinePayDao {

    public OrgSignupOnlinePayDaoImpl() {
        super(OrgSignupOnlinePay.class);
    }

    @Override
    public OrgSignupOnlinePay getBySmsKey(String smsKey, String... fields) {
        SingleSqlBuilder<OrgSignupOnlinePay> builder = createSqlBuilder(fields);
        builder.eq("smsKey", smsKey);
        // If a key was used more than once, descending id with a one-row limit yields the record
        // with the highest id.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * The link sent last for the purchase, or null.
     */
    @Override
    public OrgSignupOnlinePay getLastRecordByPurchaseId(Long purchaseId, String... fields) {
        SingleSqlBuilder<OrgSignupOnlinePay> builder = createSqlBuilder(fields);
        builder.eq("purchaseId", purchaseId);
        // Rows with equal createTime fall back to id, so a tie goes to the higher id.
        builder.desc("createTime", "id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Links sent for the purchase to the mobile at or after date.
     */
    @Override
    public int countByMobileAndPurchaseId(Long purchaseId, String mobile, Date date) {
        SingleSqlBuilder<OrgSignupOnlinePay> builder = createSqlBuilder();
        builder.count("id", "total");
        builder.eq("purchaseId", purchaseId);
        builder.eq("toMobile", mobile);
        // ge makes the date bound inclusive; a null count from the query is returned as 0.
        builder.ge("createTime", date);
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }
}
