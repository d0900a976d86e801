package com.ixtavan.tianxiao.points.common.model;

import lombok.Data;

/**
 * A student as the student-list API (RequestType.STUDENT_LIST) answers it; displayMobile is the masked number.
 */
@Data
public class StudentBaseInfoDto {

    private long id;
    private String name;
    private String mobile;
    private String displayMobile;
    private String cover;
    private int gender;
}
