/*
 * Checked exception raised when a consult user cannot be found by id; the id is put into the
 * message and also kept for callers.
 */
package com.ixtavan.tianxiao.biz.consult.user.exception;

/**
 * 线索不存在
 */
public class NonConsultUserException extends Exception {

	private static final long serialVersionUID = 7188715559515503171L;
	
	private Long consultUserId;
	
	public NonConsultUserException(Long consultUserId) {
		super("can not get consult user by id:" + consultUserId);
		this.consultUserId = consultUserId;
	}
	
	public Long getConsultUserId() {
		return consultUserId;
	}
}
