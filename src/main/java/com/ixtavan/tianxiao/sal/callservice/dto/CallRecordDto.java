/*
 * Flat record of a call's duration, type, status, time and sound; boxed fields stay null when
 * unset.
 */
package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

@Data
public class CallRecordDto {
	private Long id;
	private Integer seconds;
	private Integer callType;
	private Integer callStatus;
	private Long createTime;
	private Long soundId;
	private String soundUrl;
}
