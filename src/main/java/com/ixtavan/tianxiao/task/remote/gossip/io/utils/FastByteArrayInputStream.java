/*
 * Serves the wrapped array through one forward-only position. The array is kept as given, so later
 * changes to it show up in later reads.
 */
package com.ixtavan.tianxiao.task.remote.gossip.io.utils;

import java.io.InputStream;

/**
 * Reads a byte array without the locking of ByteArrayInputStream.
 */
public class FastByteArrayInputStream extends InputStream {

    private final byte[] buf;

    private int pos;

    public FastByteArrayInputStream(byte[] buf) {
        this.buf = buf;
    }

    @Override
    public int read() {
        // Masking with 0xff turns byte -1 into 255, so -1 comes back only at the end of the array.
        return pos < buf.length ? buf[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        // At the end this returns -1 even when len is 0.
        if (pos >= buf.length) {
            return -1;
        }
        int n = Math.min(len, buf.length - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public int available() {
        return buf.length - pos;
    }
}
