/*
 * One student's row in a comment listing, with a notified count and teacher and student comment
 * statuses that start at 0.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.comment.dto.response.CommentUserDto;

import lombok.Data;

@Data
public class CommentStudentDto extends BaseDto {
    private CommentUserDto student;
    private Integer notifiedCount = 0;
    private Integer teacherCommentStatus = 0;
    private Integer studentCommentStatus = 0;
}
