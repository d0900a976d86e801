package com.ixtavan.tianxiao.sal.student.dto.response;

import lombok.Data;

/**
 * A student added by a batch: its mobile and new id.
 */
@Data
public class BatchAddStudentResponseDto {

    private String mobile;
    private Long studentId;
}
