/*
 * Adds a purchase id and its status to the inherited statistics. The generated equals and hashCode
 * ignore all inherited fields.
 */
package com.ixtavan.tianxiao.sal.common.dto.kexiao;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 课消报名课程统计项
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class KexiaoSignupCourseStat extends KexiaoStatistics {

	private long purchaseId; // 购买报名id
	private int status;// 购买报名的状态
}
