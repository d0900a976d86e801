/*
 * Checked exception that carries a redirect target URL and an optional message, both of which can
 * be changed later through setters.
 */
package com.ixtavan.tianxiao.exception;

public class RedirectException extends Exception{
	
	private static final long serialVersionUID = 5449671813309995635L;
	private String redirectUrl;
	private String message;
	
	public RedirectException(String redirectUrl) {
		super();
		this.redirectUrl = redirectUrl;
	}
	
	public RedirectException(String message,String redirectUrl) {
		super();
		this.message = message;
		this.redirectUrl = redirectUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	
	/**
	 * Returns this class's own field rather than Throwable's message, so it is null when the
	 * one-argument constructor was used.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
