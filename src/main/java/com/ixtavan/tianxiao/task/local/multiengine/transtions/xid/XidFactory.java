/*
 * Contract for creating transaction ids: global ids, either new or built from given bytes, and
 * branch ids derived from a global id, optionally with a given qualifier.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions.xid;

public interface XidFactory {
    int JTA_FORMAT_ID = 0x4b7;
    int TCC_FORMAT_ID = 0x1fbf;
    int GLOBAL_TRANSACTION_LENGTH = 20;
    int BRANCH_QUALIFIER_LENGTH = 20;

    TransactionXid createGlobalXid();

    TransactionXid createGlobalXid(byte[] globalTransactionId);

    TransactionXid createBranchXid(TransactionXid globalXid);

    TransactionXid createBranchXid(TransactionXid globalXid, byte[] branchQualifier);


}
