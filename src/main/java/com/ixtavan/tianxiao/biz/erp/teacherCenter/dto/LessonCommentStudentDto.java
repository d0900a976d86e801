/*
 * Pairs a student's info with a comment record, a send flag, and that comment's status code and
 * message.
 */
package com.ixtavan.tianxiao.biz.erp.teacherCenter.dto;

import com.ixtavan.tianxiao.dal.comment.constant.CommentStatus;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentsChooseListDto;

import lombok.Data;

@Data
public class LessonCommentStudentDto {
    private OrgStudentsChooseListDto studentInfo;
    private CommentInfoDto commentInfo;
    private Integer send;

    private Integer commentStatus;
    private String commentStatusStr;

    /**
     * Fills code and message from one enum value so the two stay consistent; a null argument
     * throws NullPointerException.
     */
    public void setCommentStatus(CommentStatus commentStatusEnum) {
        this.commentStatus = commentStatusEnum.getCode();
        this.commentStatusStr = commentStatusEnum.getMessage();
    }
}
