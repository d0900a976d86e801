package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A common (blackboard) activity in full.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityDetailDto extends ActivityBaseInfo {
}
