/*
 * Adds class and course ids to the inherited statistics. The generated equals and hashCode compare
 * only these two ids.
 */
package com.ixtavan.tianxiao.sal.common.dto.kexiao;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 课消班级统计项
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class KexiaoClassStat extends KexiaoStatistics {

	private long classId; // 班级id
	private long courseId; // 课程id
}
