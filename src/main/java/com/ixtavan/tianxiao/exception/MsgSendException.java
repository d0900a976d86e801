/*
 * Send-failure kind of BussinessException whose two constructors pass the error code and optional
 * message up unchanged.
 */
package com.ixtavan.tianxiao.exception;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

/**
 * 发送异常
 */
public class MsgSendException extends BussinessException {
	private static final long serialVersionUID = 4760118521477068513L;

	public MsgSendException(UniverseErrorCode errorCode, String message) {
		super(errorCode, message);
	}

	public MsgSendException(UniverseErrorCode errorCode) {
		super(errorCode);
	}

}
