package com.ixtavan.tianxiao.sal.student.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A tag of a student or clue (tx_student_tag): its id (-1 for a suggested hot tag) and text.
 */
@Data
public class TagInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tagId;
    private String content;
}
