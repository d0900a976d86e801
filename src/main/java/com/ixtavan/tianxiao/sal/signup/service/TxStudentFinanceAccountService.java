package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.constant.StudentFiannceOpType;

/**
 * A student's balance account (yunying.tx_student_finance_account) and its entries
 * (tx_student_finance_record); money in fen.
 */
public interface TxStudentFinanceAccountService {

    /** Books one operation on the student's account, with an entry. */
    void changeStudentFiannceAccount(Long orgId, Integer cascadeId, Long studentId, StudentFiannceOpType opType,
            Long money, String opInfo);

    /** Books one operation on the student's account for a signup order, with an entry carrying the remark. */
    void changeStudentFiannceAccount(Long orgId, Integer cascadeId, Long studentId, Long signupPurchaseId,
            StudentFiannceOpType opType, Long money, String opInfo, String remark);
}
