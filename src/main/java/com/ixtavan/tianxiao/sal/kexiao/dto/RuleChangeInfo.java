package com.ixtavan.tianxiao.sal.kexiao.dto;

import lombok.Data;

/**
 * Info of a KEXIAO_REUL change log: a course's consume rule changed to ruleValue.
 */
@Data
public class RuleChangeInfo {

    private Long courseId;

    private Integer ruleValue;
}
