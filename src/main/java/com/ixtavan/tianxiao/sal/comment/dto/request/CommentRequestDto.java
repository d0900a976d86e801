/*
 * Carries the filter and paging values of a comment request; Lombok generates accessors, equals,
 * hashCode and toString.
 */
package com.ixtavan.tianxiao.sal.comment.dto.request;

import lombok.Data;

@Data
public class CommentRequestDto {
    private Integer commentReqType;
    private String teacherIds;
    private String courseIds;
    private Integer userRole;
    /**
     * 是否包含系统点评
     */
    private Integer withSystem;

    /**
     * No defaults are set here, so paging fields stay null unless the caller assigns them.
     */
    private Integer pageSize;
    private Integer pageNum;
}
