package com.ixtavan.tianxiao.dal.points.po;

import java.util.Date;

import lombok.Data;

/**
 * A student row of the points pages: the student and the last update of the points account.
 */
@Data
public class PointsStudentDto {

    private Long id;
    private String name;
    private String mobile;
    private Long avatar;
    private Integer gender;
    private Date lastUpdateTime;
}
