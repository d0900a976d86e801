/*
 * Holds the fields of one points exchange record. Lombok @Data generates getters, setters, equals,
 * hashCode and toString.
 */
package com.ixtavan.tianxiao.sal.common.dto;

import java.util.Collection;

import lombok.Data;

@Data
public class PointsExchangeRecordDto {

	private String appId;
	/**
	 * Primitive fields read as zero until set. The string fields and urls stay null.
	 */
	private long orgId;
	private long studentId;
	private String studentName;
	private String mobile;
	private String cover;
	private long pointOpTypeId;
	private int pointsType;
	private String remark;
	private long points;
	private double money;
	private String uniqRemark;
	private Collection<String> urls;
}
