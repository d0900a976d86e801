/*
 * Unchecked exception for multi-engine failures; its four constructors mirror those of
 * RuntimeException.
 */
package com.ixtavan.tianxiao.task.local.multiengine.exception;

public class MultiEngineException extends RuntimeException {
	
	private static final long serialVersionUID = 2396421433506179782L;

	public MultiEngineException() {
        super();
    }

    public MultiEngineException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public MultiEngineException(String arg0) {
        super(arg0);
    }

    public MultiEngineException(Throwable arg0) {
        super(arg0);
    }

}
