package com.ixtavan.tianxiao.biz.erp.dto.request;

import lombok.Data;

/**
 * A time range query of scheduled lessons (ScheduleLessonService; no caller reads its fields).
 */
@Data
public class TimeRangeRequestDto {
}
