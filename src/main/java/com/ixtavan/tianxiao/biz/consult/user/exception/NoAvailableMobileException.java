/*
 * Unchecked exception raised when a consulter has no usable mobile number; it keeps that
 * consulter's id so callers can read it back.
 */
package com.ixtavan.tianxiao.biz.consult.user.exception;

/**
 * 没有有效的手机号
 * 
 */
public class NoAvailableMobileException extends RuntimeException {
	
	private static final long serialVersionUID = 2032918268124459279L;
	
	private Long consulterId;
	
	public NoAvailableMobileException(Long consulterId) {
		super("no available mobile");
		this.consulterId = consulterId;
	}
	
	public Long getConsulterId() {
		return consulterId;
	}
}
