/*
 * Creates transaction ids. A global id has the JTA format id, a generated or given id, and an
 * empty branch qualifier. A branch id copies a global id's format and global id and adds a new
 * qualifier. Generated ids are a random UUID's two longs followed by a shared counter.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Global ids are a random UUID and a counter (20 bytes), unique across nodes; branch qualifiers are
 * random too.
 */
public class XidFactoryImpl implements XidFactory {

    /**
     * Static, so the counter is shared by every instance in the JVM and each generated id gets the
     * next value.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    @Override
    public TransactionXid createGlobalXid() {
        return createGlobalXid(randomId());
    }

    @Override
    public TransactionXid createGlobalXid(byte[] globalTransactionId) {
        return new TransactionXid(JTA_FORMAT_ID, globalTransactionId, new byte[0]);
    }

    @Override
    public TransactionXid createBranchXid(TransactionXid globalXid) {
        return createBranchXid(globalXid, randomId());
    }

    @Override
    public TransactionXid createBranchXid(TransactionXid xid, byte[] branchQualifier) {
        // Only the qualifier tells branches of the same global transaction apart.
        return new TransactionXid(xid.getFormatId(), xid.getGlobalTransactionId(), branchQualifier);
    }

    private static byte[] randomId() {
        UUID uuid = UUID.randomUUID();
        // The code writes 8 + 8 + 4 bytes. The buffer must hold at least that many, or put throws
        // BufferOverflowException.
        return ByteBuffer.allocate(GLOBAL_TRANSACTION_LENGTH).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).putInt(counter.incrementAndGet()).array();
    }
}
