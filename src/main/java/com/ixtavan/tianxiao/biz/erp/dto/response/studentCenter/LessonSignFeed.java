/*
 * A timeline entry for a lesson sign: the base feed's id, type and time, plus a data block with
 * the operator, course, lesson start and end, teacher and content.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class LessonSignFeed extends UCStudentFeed {

    private SignFeedData data;

    @Data
    public static class SignFeedData {
        private String opName;
        private String opAvatar;
        private Date createTime;
        private String courseName;
        private Date startTime;
        private Date endTime;
        private String teacherName;
        private String content;
    }
}
