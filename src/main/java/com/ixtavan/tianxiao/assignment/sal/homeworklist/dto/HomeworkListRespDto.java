package com.ixtavan.tianxiao.assignment.sal.homeworklist.dto;

import java.util.Date;

import lombok.Data;

/**
 * A homework of the task lists (e.g. the unpublished ones that are due).
 */
@Data
public class HomeworkListRespDto {

    private Long id;
    private String name;
    private Integer type;
    private Date publicTime;
}
