package com.ixtavan.tianxiao.sal.student.dto.request;

import com.ixtavan.tianxiao.dto.query.CommonSearchRequestDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The search of students with their points.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PointsStudentRequest extends CommonSearchRequestDto {
}
