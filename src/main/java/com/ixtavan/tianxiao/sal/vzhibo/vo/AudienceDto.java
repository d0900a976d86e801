package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** A viewer of a lesson, as student, clue or consult (type: TxVZhiBoUserType code). */
@Data
public class AudienceDto {

    private Long id;

    private String openId;

    private String name;

    private String mobile;

    private String icon;

    private Integer type;

    /** TxVZhiBoLessonStudentStatus code. */
    private Integer status;
}
