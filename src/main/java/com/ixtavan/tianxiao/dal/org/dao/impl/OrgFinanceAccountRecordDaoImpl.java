package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgFinanceAccountRecordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccountRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * The change log of org finance accounts (yunying.org_finance_account_record).
 */
@Repository
public class OrgFinanceAccountRecordDaoImpl extends JdbcTemplateDaoSupport<OrgFinanceAccountRecord>
        implements OrgFinanceAccountRecordDao {

    /** op_type of a successful withdrawal (提现成功) */
    static final int OP_TYPE_DRAWCASH_SUCCESS = 4;

    public OrgFinanceAccountRecordDaoImpl() {
        super(OrgFinanceAccountRecord.class);
    }

    /**
     * The money the org has withdrawn: the sum of its successful withdrawals (0 if none).
     */
    @Override
    public double sumDrawcashMoney(long orgId) {
        SingleSqlBuilder<OrgFinanceAccountRecord> builder = createSqlBuilder();
        builder.sum("opMoney", "total");
        builder.eq("orgId", orgId);
        builder.eq("opType", OP_TYPE_DRAWCASH_SUCCESS);
        Double sum = queryForObject(builder, Double.class);
        return sum == null ? 0 : Math.abs(sum);
    }

    /**
     * The org's latest record created at or before date (any time when date is null), or null.
     */
    @Override
    public OrgFinanceAccountRecord currentAccount(Long orgId, Date date, String... fields) {
        SingleSqlBuilder<OrgFinanceAccountRecord> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        if (date != null) {
            builder.le("createTime", date);
        }
        builder.desc("createTime", "id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public Integer maxFinanceInfoRecordId() {
        SingleSqlBuilder<OrgFinanceAccountRecord> builder = createSqlBuilder();
        builder.max("id", "maxId");
        return queryForObject(builder, Integer.class);
    }
}
