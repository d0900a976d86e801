/*
 * Translates between the order statuses shown on the WeChat side and pay result codes: a display
 * status picks the pay result codes to query by, and a pay result code is folded back into a
 * display status.
 */
package com.ixtavan.tianxiao.dal.wx.constant;

import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public enum WxOrderStatus {
	ALL(0, ""), FINISH(1, "已完成"), NOT_PAY(2, "待支付"), CANCEL(3, "已取消");
	
	private int code;
	private String msg;
	
	private static List<Integer> FINISH_ORDER = Lists.newArrayList(PayResult.SUCCESS.getCode());
	private static List<Integer> NOT_PAY_ORDER = Lists.newArrayList(PayResult.FAIL.getCode(), PayResult.IN_PROGRESS.getCode());
	
	private WxOrderStatus(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	/**
	 * Only the FINISH and NOT_PAY codes select a list; ALL, null or any other code returns null.
	 */
	public static Collection<Integer> getPurchaseStatus(Integer status) {
		if(null != status) {
			if(status == FINISH.getCode()) {
				return FINISH_ORDER;
			}
			if(status == NOT_PAY.getCode()) {
				return NOT_PAY_ORDER;
			}
		}
		return null;
	}
	
	/**
	 * Every pay result other than success, including failure and in-progress, maps to NOT_PAY.
	 */
	public static Integer getOrderStatus(Integer status) {
		if(status == PayResult.SUCCESS.getCode()) {
			return WxOrderStatus.FINISH.getCode();
		} else {
			return WxOrderStatus.NOT_PAY.getCode();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}
