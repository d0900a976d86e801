/*
 * Contract for creating transaction ids: global ids, either generated or built from given bytes,
 * and branch ids derived from a global id, optionally from a given qualifier. Both id parts are
 * declared as 20 bytes long.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid;

public interface XidFactory {

    int JTA_FORMAT_ID = 1207;

    int TCC_FORMAT_ID = 0x1FBF;

    int GLOBAL_TRANSACTION_LENGTH = 20;
    int BRANCH_QUALIFIER_LENGTH = 20;

    //get global xid
    TransactionXid createGlobalXid();
    
    TransactionXid createGlobalXid(byte[] globalTransactionId);
    
    //child transaction , create children xid
    TransactionXid createBranchXid(TransactionXid globalXid);
    
    TransactionXid createBranchXid(TransactionXid globalXid, byte[] branchQualifier);
}
