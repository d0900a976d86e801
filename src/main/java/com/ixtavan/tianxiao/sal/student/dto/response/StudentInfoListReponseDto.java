/*
 * Wraps StudentInfoReponseDto rows in a single list property for responses.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

import java.util.List;

import lombok.Data;

/**
 * A page of students.
 */
@Data
public class StudentInfoListReponseDto {

    private List<StudentInfoReponseDto> list;
}
