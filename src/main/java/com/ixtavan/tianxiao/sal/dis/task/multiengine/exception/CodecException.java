/*
 * Unchecked exception for encode and decode failures. Because it is a RuntimeException, the throws
 * clauses on codec methods serve only as documentation, and callers are not forced to catch it.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.exception;

public class CodecException extends RuntimeException {

    private static final long serialVersionUID = 5196421433506179782L;

    public CodecException() {
        super();
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodecException(String message) {
        super(message);
    }

    public CodecException(Throwable cause) {
        super(cause);
    }
}
