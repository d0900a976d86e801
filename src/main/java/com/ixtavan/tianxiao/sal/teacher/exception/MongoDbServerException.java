/*
 * Unchecked exception; with no declared constructors, it carries no message or cause.
 */
package com.ixtavan.tianxiao.sal.teacher.exception;

public class MongoDbServerException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
}
