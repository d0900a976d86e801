/*
 * Holds one enrollment row's campus, student, course and price; createTime is a raw long while
 * exportTime is a Date.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import java.util.Date;

import lombok.Data;

@Data
public class EnrollOverriew {
    private long createTime;
    private String campusName;
    private String studentName;
    private String courseName;
    private Double price;
    private Date exportTime;
}
