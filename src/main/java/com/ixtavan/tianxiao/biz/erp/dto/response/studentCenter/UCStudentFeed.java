package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import java.util.Date;

import lombok.Data;

/**
 * One entry of the student's timeline: catalog entries carry id, type and time; rich ones also carry data.
 */
@Data
public class UCStudentFeed {
    private Long id;
    private Integer type;
    private Date createTime;
}
