/*
 * Unchecked exception with no fields or constructors beyond the default.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions.exections;

public class RollbackTransException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
