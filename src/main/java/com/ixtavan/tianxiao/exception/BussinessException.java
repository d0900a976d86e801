/*
 * Business error that carries a UniverseErrorCode and, through the second constructor, a message,
 * both set straight into fields inherited from CustomException.
 */
package com.ixtavan.tianxiao.exception;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

public class BussinessException extends CustomException {
	private static final long serialVersionUID = -458678964789349979L;

	public BussinessException(UniverseErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public BussinessException(UniverseErrorCode errorCode, String message) {
		this.message = message;
		this.errorCode = errorCode;
	}

}
