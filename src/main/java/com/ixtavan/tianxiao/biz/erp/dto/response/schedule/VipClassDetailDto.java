/*
 * Holds one class's detail view: name, address, teacher and room tips, consumption rule, lesson
 * progress, prices and charge settings, with Lombok building accessors and field-based equality.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class VipClassDetailDto {

	private Long courseId;

	private String className;

	private String address;

	private CommonInfoTipsDto teacherInfo;

	private CommonInfoTipsDto roomInfo;

	private String classMaster;

	private Integer consumeRuleId;

	private String consumeRuleName;

	/**
	 * Every numeric field here is boxed, so an unset value stays null rather than 0.
	 */
	private Integer finishedLessons;

	private Integer totalLessons;

	private Double coursePrice;

	private Double totalPrice;

	private Integer studentCount;

	private Date createTime;
	
	private Integer studentStatus; //学员状态
	
	private Integer chargeType; //收费类型 
	
	private Integer chargeUnit; //收费单位

}
