/*
 * Contract for creating global transaction ids, generated or from given bytes, and branch ids
 * derived from a global id; the constants fix the format ids and id lengths.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid;

public interface XidFactory {
	public static final int JTA_FORMAT_ID = 1207;
	public static final int TCC_FORMAT_ID = 8127;
	public static final int GLOBAL_TRANSACTION_LENGTH = 20;
	public static final int BRANCH_QUALIFIER_LENGTH = 20;
	TransactionXid createGlobalXid();

	TransactionXid createGlobalXid(byte[] globalTransactionId);

	TransactionXid createBranchXid(TransactionXid globalXid);

	TransactionXid createBranchXid(TransactionXid xid,byte[] branchQualifier);
}
