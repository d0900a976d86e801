/*
 * Tracks the progress of one upload task. Each outcome counter also advances completeCount, and
 * getCompleteRate turns completeCount over totalCount into a whole percentage. clear resets
 * counters, error file and exception, but keeps the type, file name, override flag and headers.
 */
package com.ixtavan.tianxiao.sal.upload.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.Data;

@Data
public class TaskStatus implements Serializable {
	private static final long serialVersionUID = 9097127701606288406L;
	private Integer uploadType;
	private String fileName;
	private boolean override;
	private List<String> headers;
	private int totalCount;
	private int successCount;
	private int repeatCount;
	private int failCount;
	private int completeCount;
	private int completeRate;

	private String errorFileUrl;
	private Exception exception;

	public void clear() {
		this.totalCount = 0;
		this.successCount = 0;
		this.repeatCount = 0;
		this.failCount = 0;
		this.completeCount = 0;
		this.completeRate = 0;
		this.errorFileUrl = null;
		this.exception = null;
	}

	public TaskStatus(List<String> headers, int totalCount) {
		this.headers = headers;
		this.totalCount = totalCount;
	}

	public TaskStatus() {
	}

	/**
	 * When only these increase methods are used, completeCount stays equal to success plus repeat
	 * plus fail.
	 */
	public void increaseSuccessCount() {
		increaseCompleteCount();
		this.successCount++;
	}

	public void increaseRepeatCount() {
		increaseCompleteCount();
		this.repeatCount++;
	}

	public void increaseFailCount() {
		increaseCompleteCount();
		this.failCount++;
	}

	public void increaseCompleteCount() {
		this.completeCount++;
	}

	/**
	 * A zero total returns 0 without storing it. Otherwise the result truncates: 2 of 3 gives
	 * 200/3, which is 66. Equal counts force 100.
	 */
	public int getCompleteRate() {
		if (totalCount == 0) {
			return 0;
		}
		if (completeCount == totalCount) {
			completeRate = 100;
		} else {
			completeRate = new BigDecimal(completeCount)
        .multiply(new BigDecimal(100))
        .divide(new BigDecimal(totalCount), RoundingMode.DOWN)
        .intValue();
		}
		return completeRate;
	}
}
