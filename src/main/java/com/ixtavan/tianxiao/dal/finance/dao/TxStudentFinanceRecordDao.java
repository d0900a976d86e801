package com.ixtavan.tianxiao.dal.finance.dao;

import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceRecord;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxStudentFinanceRecordDao extends CommonDao<TxStudentFinanceRecord> {

    /** The student's account entries in the org, newest first, paged when page is given. */
    List<TxStudentFinanceRecord> findTxStudentFinanceRecords(Long orgId, Long studentId, PageDto page);
}
