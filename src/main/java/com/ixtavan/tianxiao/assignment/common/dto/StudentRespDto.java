package com.ixtavan.tianxiao.assignment.common.dto;

import java.util.List;

import lombok.Data;

/**
 * A class (id, name, number of students) with the students chosen in it.
 */
@Data
public class StudentRespDto {
    private Long id;
    private String name;
    private Integer count;
    private List<StudentDto> students;
}
