package com.ixtavan.tianxiao.sal.student.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Who wrote a comment: the staff account (cascadeId) or teacher, shown by name and avatar.
 */
@Data
public class CreatorDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cascadeId;
    private Long teacherId;
    private String name;
    private String avatarUrl;
}
