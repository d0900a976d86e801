/*
 * Unchecked exception for the multi-engine layer, with constructors matching RuntimeException's
 * four forms: none, message, cause, or message plus cause.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.exception;

public class MultiEngineException extends RuntimeException{
	private static final long serialVersionUID = 2396421433506179782L;

	public MultiEngineException() {
		super();
	}

	public MultiEngineException(String message, Throwable cause) {
		super(message, cause);
	}

	public MultiEngineException(String message) {
		super(message);
	}

	public MultiEngineException(Throwable cause) {
		super(cause);
	}
}
