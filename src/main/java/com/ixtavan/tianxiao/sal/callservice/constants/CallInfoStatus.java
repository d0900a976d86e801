/*
 * Integer codes for a call's outcome: the two non-negative values are final results, and the
 * negative ones mark a call still waiting.
 */
package com.ixtavan.tianxiao.sal.callservice.constants;

public class CallInfoStatus {

	/**
	 * 客户拒绝电话
	 */
	public static final int STATUS_RETRUN_FAILED = 0;
	
	/**
	 * 客户应答
	 */
    public static final int STATUS_RETRUN_OK = 1;
    
    /**
     * 等待客户挂断
     */
    public static final int STATUS_RESPONSED = -1;
    
    
    /**
     * 等待客户应答
     */
    public static final int STATUS_PENDING = -2;
}
