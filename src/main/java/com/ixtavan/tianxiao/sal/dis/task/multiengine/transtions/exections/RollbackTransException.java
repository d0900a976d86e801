/*
 * Unchecked exception type with only the default constructor and no state of its own.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.exections;

public class RollbackTransException extends RuntimeException{
	
	private static final long serialVersionUID = 1L;

}
