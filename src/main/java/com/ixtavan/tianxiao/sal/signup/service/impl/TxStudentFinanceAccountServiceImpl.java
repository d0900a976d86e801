/*
 * Applies one money operation to a student's account inside a transaction and writes a record row
 * for it. The account is loaded by org and student, or built new. The operation type then decides
 * whether the balance, the frozen money or both change. The record captures both amounts before
 * and after, plus the direction. Any exception thrown rolls back both the account save and the
 * record.
 */
package com.ixtavan.tianxiao.sal.signup.service.impl;

import com.ixtavan.tianxiao.constant.StudentFiannceOpType;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceRecord;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.signup.service.TxStudentFinanceAccountService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A student's balance: a signup payment moves money from the balance into the frozen part (it belongs to
 * the unpaid order), cancelling the payment moves it back; a recharge or a quit-class refund adds to the
 * balance. Every change writes an entry with the amounts before and after; an account is opened on its
 * first change.
 */
@Service
public class TxStudentFinanceAccountServiceImpl implements TxStudentFinanceAccountService {

    private static final Logger log = LoggerFactory.getLogger(TxStudentFinanceAccountServiceImpl.class);

    /** op_to of an entry: money into the balance, or out of it. */
    private static final int OP_IN = 1;
    private static final int OP_OUT = 2;

    @Autowired
    private TxStudentFinanceAccountDao txStudentFinanceAccountDao;

    @Autowired
    private TxStudentFinanceRecordDao txStudentFinanceRecordDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeStudentFiannceAccount(Long orgId, Integer cascadeId, Long studentId,
            StudentFiannceOpType opType, Long money, String opInfo) {
        // The short form has no order, so it passes purchase id 0 and an empty remark.
        changeStudentFiannceAccount(orgId, cascadeId, studentId, 0L, opType, money, opInfo, "");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeStudentFiannceAccount(Long orgId, Integer cascadeId, Long studentId, Long signupPurchaseId,
            StudentFiannceOpType opType, Long money, String opInfo, String remark) {
        log.info("change student finance account orgId={},studentId={},purchaseId={},opType={},money={}", orgId,
                studentId, signupPurchaseId, opType, money);
        Date now = new Date();
        TxStudentFinanceAccount account = txStudentFinanceAccountDao.getFinanceAccount(orgId, studentId);
        // A new account gets account type 0 and is first saved below, together with the amounts
        // the operation sets.
        if (account == null) {
            account = new TxStudentFinanceAccount();
            account.setOrgId(orgId);
            account.setStudentId(studentId);
            account.setAccountType(0);
            account.setCreateTime(now);
        }
        TxStudentFinanceRecord record = new TxStudentFinanceRecord();
        // The before-values are copied here, before the switch changes the account.
        record.setPreBalance(account.getBalance());
        record.setPreFreezeMoney(account.getFreezeMoney());
        // Only SIGNUP_PAY marks the entry OP_OUT; every other type is recorded as money in.
        int opTo = OP_IN;
        switch (opType) {
            case SIGNUP_PAY:
                // The balance must cover the payment. With balance 500 and money 300, the balance
                // becomes 200 and frozen money rises by 300. With money 600, STUDENT_PAY_ERROR is
                // thrown and nothing is written.
                if (account.getBalance() < money) {
                    throw new BussinessException(SignupErrorCode.STUDENT_PAY_ERROR);
                }
                account.setBalance(account.getBalance() - money);
                account.setFreezeMoney(account.getFreezeMoney() + money);
                opTo = OP_OUT;
                break;
            case PAY_CANCEL:
                // Cancelling moves frozen money back to the balance. It fails the same way when
                // frozen money is less than the amount.
                if (account.getFreezeMoney() < money) {
                    throw new BussinessException(SignupErrorCode.STUDENT_PAY_ERROR);
                }
                account.setFreezeMoney(account.getFreezeMoney() - money);
                account.setBalance(account.getBalance() + money);
                break;
            // Any other type only adds money to the balance, with no check.
            default:
                account.setBalance(account.getBalance() + money);
                break;
        }
        account.setUpdateTime(now);
        // The account is saved before the record, so if saving the record fails, the transaction
        // also undoes the account change.
        txStudentFinanceAccountDao.saveOrUpdate(account);

        record.setOrgId(orgId);
        record.setStudentId(studentId);
        // A null purchase id, info, remark or cascade id is stored as 0 or an empty string.
        record.setSignupPurchaseId(signupPurchaseId == null ? 0L : signupPurchaseId);
        record.setCurrBalance(account.getBalance());
        record.setCurrfreezeMoney(account.getFreezeMoney());
        record.setOpType(opType.getCode());
        record.setOpMoney(money);
        record.setOpTo(opTo);
        record.setOpInfo(opInfo == null ? "" : opInfo);
        record.setRemark(remark == null ? "" : remark);
        record.setCascadeId(cascadeId == null ? 0 : cascadeId);
        record.setCreateTime(now);
        record.setUpdateTime(now);
        txStudentFinanceRecordDao.save(record);
    }
}
