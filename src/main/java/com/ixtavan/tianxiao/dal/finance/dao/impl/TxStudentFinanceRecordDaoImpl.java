/*
 * Lists the entries of one student's stored-value account in one org, newest first. The query is
 * built with a SingleSqlBuilder and run by the inherited queryList. Paging is applied only when a
 * PageDto is given.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Entries of students' stored-value accounts (yunying.tx_student_finance_record).
 */
@Repository
public class TxStudentFinanceRecordDaoImpl extends JdbcTemplateDaoSupport<TxStudentFinanceRecord>
        implements TxStudentFinanceRecordDao {

    public TxStudentFinanceRecordDaoImpl() {
        super(TxStudentFinanceRecord.class);
    }

    @Override
    public List<TxStudentFinanceRecord> findTxStudentFinanceRecords(Long orgId, Long studentId, PageDto page) {
        SingleSqlBuilder<TxStudentFinanceRecord> builder = createSqlBuilder();
        // Both orgId and studentId must match, so a student's entries in another org never appear.
        builder.eq("orgId", orgId);
        builder.eq("studentId", studentId);
        // id keeps entries created at the same instant in a fixed order across pages.
        builder.desc("createTime", "id");
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }
}
