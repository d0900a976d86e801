/*
 * Result returned by MessageApi; it declares no fields of its own beyond BaseResult.
 */
package com.ixtavan.tianxiao.connect.control.api.result;

public class MessageApiResult extends BaseResult{

	private static final long serialVersionUID = -4668730540845445109L;

	
}
