/*
 * Response record for a student's phone calls: call count, last call time, recording URL and
 * duration, with attached comments; Lombok @Data generates the accessors.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.google.common.collect.Lists;

import lombok.Data;

import java.util.Collection;
import java.util.Date;

@Data
public class CallStudentInfoResponseDto {
    private Long consulterId;//咨询表id
    private Long studentId;//学生id
    private String mobile;
    //学生名称（默认显示“访客”）
    private String studentName = "访客";
    private int callCount;
    private Date lastCallTime;
    private String callSoundUrl;
    private int duration;
    /**
     * Starts as an empty mutable list, so callers can add comments without a null check.
     */
    private Collection<CommentInfoDto> comments = Lists.newArrayList();
}
