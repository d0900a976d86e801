/*
 * Supplies list-display error codes through the UniverseErrorCode contract, with one constant
 * pairing code 1 and its message.
 */
package com.ixtavan.tianxiao.sal.display.dto.constant;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum ListDisplyErrorCode implements UniverseErrorCode{
	UNKNOW(1,"未知类型错误");

	/**
	 * These are set by initializers, not the constructor, so every constant reports server side,
	 * student subsystem and PC platform.
	 */
	private ErrorSide errorSide = ErrorSide.SERVER;
	private Subsystem subsystem = Subsystem.STUDENT;
	private Platform platform = Platform.PC;

	private int code;
	private String message;

	ListDisplyErrorCode(int code,String msg){
		this.code=code;
		this.message = msg;
	}

	@Override
	public ErrorSide getErrorSide() {
		return this.errorSide;
	}

	@Override
	public Subsystem getSystem() {
		return this.subsystem;
	}

	@Override
	public Platform getPlatform() {
		return this.platform;
	}

	@Override
	public int getSubsystemErrorCode() {
		return this.code;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public ListDisplyErrorCode fromCode(int code) {
		// Scans values() linearly, whichever constant it is called on. An unmatched code, such as
		// 5, returns UNKNOW by default.
		for(ListDisplyErrorCode errorCode : values()){
			if(errorCode.getSubsystemErrorCode() == code){
				return errorCode;
			}
		}
		return UNKNOW;
	}
}
