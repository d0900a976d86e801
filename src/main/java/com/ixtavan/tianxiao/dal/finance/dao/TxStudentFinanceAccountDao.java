package com.ixtavan.tianxiao.dal.finance.dao;

import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxStudentFinanceAccountDao extends CommonDao<TxStudentFinanceAccount> {

    /** The student's account in the org, or null. */
    TxStudentFinanceAccount getFinanceAccount(Long orgId, Long studentId);

    /** The org's accounts, newest first, paged when page is given. */
    List<TxStudentFinanceAccount> getFinanceAccount(Long orgId, PageDto page);
}
