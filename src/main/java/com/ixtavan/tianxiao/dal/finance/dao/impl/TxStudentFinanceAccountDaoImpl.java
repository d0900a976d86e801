/*
 * Looks up students' stored-value accounts within an org. One overload fetches the account of one
 * student; the other lists every account of the org, most recently updated first, and pages only
 * when asked. Both scope a SingleSqlBuilder by orgId and run it through the inherited helpers.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Students' stored-value accounts (yunying.tx_student_finance_account).
 */
@Repository
public class TxStudentFinanceAccountDaoImpl extends JdbcTemplateDaoSupport<TxStudentFinanceAccount>
        implements TxStudentFinanceAccountDao {

    public TxStudentFinanceAccountDaoImpl() {
        super(TxStudentFinanceAccount.class);
    }

    @Override
    public TxStudentFinanceAccount getFinanceAccount(Long orgId, Long studentId) {
        SingleSqlBuilder<TxStudentFinanceAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("studentId", studentId);
        // Capping at one row means uniqueResult sees at most one account for the org and student
        // pair.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<TxStudentFinanceAccount> getFinanceAccount(Long orgId, PageDto page) {
        SingleSqlBuilder<TxStudentFinanceAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // id breaks ties between accounts updated at the same time, which keeps paging stable.
        builder.desc("updateTime", "id");
        // A null page returns every account of the org.
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }
}
