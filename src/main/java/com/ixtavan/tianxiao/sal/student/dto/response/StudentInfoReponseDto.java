package com.ixtavan.tianxiao.sal.student.dto.response;

import lombok.Data;

/**
 * A student in a list: ids, name, mobile, weixin, the initial of its pinyin, its avatar and (ERP lists)
 * its attendance rate.
 */
@Data
public class StudentInfoReponseDto {

    private Long studentId;
    private Long studentUserId;
    private String name;
    private String mobile;
    private String weixin;
    private String initial;
    private String avatarUrl;
    /** Share of the student's lessons attended, as the ERP student list shows it. */
    private Double attendanceRate;
}
