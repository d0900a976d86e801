package com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid;

import java.io.Serializable;
import java.math.BigInteger;

import javax.transaction.xa.Xid;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * The id of a distributed transaction (global id) or of one of its branches (global id + branch
 * qualifier); equal ids have equal bytes.
 */
@Getter
@EqualsAndHashCode
public class TransactionXid implements Xid, Serializable {

    private static final long serialVersionUID = 1L;

    private final int formatId;

    private final byte[] globalTransactionId;

    private final byte[] branchQualifier;

    public TransactionXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
        this.formatId = formatId;
        this.globalTransactionId = globalTransactionId;
        this.branchQualifier = branchQualifier;
    }

    @Override
    public String toString() {
        String global = new BigInteger(1, globalTransactionId).toString(16);
        return branchQualifier.length == 0 ? global : global + "-" + new BigInteger(1, branchQualifier).toString(16);
    }
}
