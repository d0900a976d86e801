/*
 * Unchecked exception for encode and decode failures, with constructors matching
 * RuntimeException's four forms: none, message, cause, or message plus cause.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.exception;

public class CodecException extends RuntimeException{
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
