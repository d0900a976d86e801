/*
 * Pairs a lesson id with its comment status as both a numeric code and text.
 */
package com.ixtavan.tianxiao.sal.comment.dto;

import com.ixtavan.tianxiao.dal.comment.constant.CommentStatus;

import lombok.Data;

@Data
public class StudentLessonCommentStatusDto {
    private Long lessonId;
    private Integer commentStatus;
    private String commentStatusStr;

    /**
     * Taking the enum sets code and text together, and Lombok generates no Integer setter of this
     * name; a null argument throws NullPointerException.
     */
    public void setCommentStatus(CommentStatus commentStatusEnum) {
        this.commentStatus = commentStatusEnum.getCode();
        this.commentStatusStr = commentStatusEnum.getMessage();
    }

}
