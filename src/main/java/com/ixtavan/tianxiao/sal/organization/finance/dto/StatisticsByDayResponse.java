/*
 * Holds per-day finance figures, and Lombok generates only getters and setters for them, so equals
 * and toString are inherited.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StatisticsByDayResponse extends BaseDto {
	private Date createTime;
	private double count;
	private double signup;
	private double website;
	private double expend;
	private double refund;
}
