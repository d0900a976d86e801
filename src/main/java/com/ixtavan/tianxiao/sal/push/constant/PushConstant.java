/*
 * Holds a push business-type key and the two device-type names, IOS and ANDROID, as String
 * constants.
 */
package com.ixtavan.tianxiao.sal.push.constant;

public class PushConstant {
	public static final String PUSH_BIZ_TYPE = "tx:cccr:TX_PUSH";
	
	//设备类型定义
	public static final String DEVICE_TYPE_IOS="IOS";
	public static final String DEVICE_TYPE_ANDROID="ANDROID";
}
