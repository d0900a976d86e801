package com.ixtavan.tianxiao.sal.student.dto.response.pc;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A student's base information on the PC, as read and as imported.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StudentInfoResponseDto extends StudentListResponseDto {
}
