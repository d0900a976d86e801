/*
 * Error type that also extends CustomException and sets the inherited errorCode and, in the second
 * constructor, the message.
 */
package com.ixtavan.tianxiao.exception;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

public class WechatException extends CustomException{

	private static final long serialVersionUID = 5908057893941481390L;
	
	public WechatException(UniverseErrorCode errorCode){
		this.errorCode = errorCode;
	}
	
	public WechatException(UniverseErrorCode errorCode, String message) {
		this.message = message;
		this.errorCode = errorCode;
	}

}
