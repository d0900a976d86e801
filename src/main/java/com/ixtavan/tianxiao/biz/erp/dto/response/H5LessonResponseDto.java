package com.ixtavan.tianxiao.biz.erp.dto.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A lesson as the H5 (teacher and student centre) pages list it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class H5LessonResponseDto extends LessonResponseDto {
}
