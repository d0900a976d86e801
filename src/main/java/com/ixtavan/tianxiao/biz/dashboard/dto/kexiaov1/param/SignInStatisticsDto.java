/*
 * Five sign-in counters that start at zero rather than null, so callers can add to them without
 * null checks; Lombok generates accessors, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description
 *			签到统计
 */
@ToString
@Getter
@Setter
@EqualsAndHashCode
public class SignInStatisticsDto {
	private Integer originalSigninCount = 0; 	// 原始签到次数
	private Integer signinCount = 0; 			// 签到次数
	private Integer askForLeaveCount = 0; 		// 请假次数
	private Integer absenteeismcCount = 0; 		// 旷课次数
	private Integer notSigninCount = 0; 		// 未签到次数
}
