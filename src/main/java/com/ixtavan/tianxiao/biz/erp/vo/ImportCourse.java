package com.ixtavan.tianxiao.biz.erp.vo;

import lombok.Data;

@Data
public class ImportCourse {
	/**
	 * Object fields can hold any cell value type; check and convert before use.
	 */
	private Object courseName;//课程名称
	private Double coursePrice;//课程单价
	private String chargeUnit;//收费模式
	private Object freq; // 课时数
	private Object maxStudent;	//限制学生人数
	private String errReason;// 错误原因
}
