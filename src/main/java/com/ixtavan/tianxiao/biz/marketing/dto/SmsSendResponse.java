/*
 * Carries the outcome of an SMS send: a result status, a total count and the ids that failed,
 * which can be rendered as one comma-separated string.
 */
package com.ixtavan.tianxiao.biz.marketing.dto;

import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.List;

import lombok.Data;

@Data
public class SmsSendResponse {

	private SmsSendResult result;
	private int totalCount;
	private List<Long> failureIds;

	/**
	 * The Integer count is unboxed into the int field, so null throws NullPointerException;
	 * failureIds stays null.
	 */
	public static SmsSendResponse newInstance(SmsSendResult resultStatus, Integer totalSuccCount) {
		SmsSendResponse resp = new SmsSendResponse();
		resp.setResult(resultStatus);
		resp.setTotalCount(totalSuccCount);
		return resp;
	}

	/**
	 * Null or empty ids give ""; otherwise a comma follows each id, e.g. [3, 7] builds "3,7,"
	 * before it goes through deleteLastCharToString.
	 */
	public String getFailureIdsStr() {
		if (GenericsUtils.isNullOrEmpty(failureIds)) {
			return "";
		}
		StringBuilder failureReceiver = new StringBuilder();
		for (Long studentId : failureIds) {
			failureReceiver.append(studentId).append(",");
		}
		return GenericsUtils.deleteLastCharToString(failureReceiver);
	}

	public SmsSendResult getResult() {
		return result;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<Long> getFailureIds() {
		return failureIds;
	}

	public void setResult(SmsSendResult result) {
		this.result = result;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setFailureIds(List<Long> failureIds) {
		this.failureIds = failureIds;
	}

}
