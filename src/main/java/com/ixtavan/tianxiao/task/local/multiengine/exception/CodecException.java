/*
 * Unchecked exception for encode and decode failures, so codec methods can declare it without
 * forcing callers to catch it.
 */
package com.ixtavan.tianxiao.task.local.multiengine.exception;

public class CodecException extends RuntimeException {

	private static final long serialVersionUID = 5196421433506179782L;

	public CodecException() {
        super();
    }

    public CodecException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public CodecException(String arg0) {
        super(arg0);
    }

    public CodecException(Throwable arg0) {
        super(arg0);
    }

}
