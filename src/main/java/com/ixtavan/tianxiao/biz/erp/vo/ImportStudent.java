package com.ixtavan.tianxiao.biz.erp.vo;

import lombok.Data;

@Data
public class ImportStudent {
	private String studentName;//学员姓名
	private String studentMobile;//学员手机号
	private String courseName;//课程名称
	/**
	 * Boxed fields may be null, and unboxing a null throws NullPointerException.
	 */
	private Integer lessonCount;//购买课时
	private Integer lessonCountExtra;//赠送课时
	private Integer insertCount;//补录课耗数量
	private Double payPrice;//购买单价
	private String errReason;// 错误原因
}
