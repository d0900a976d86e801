/*
 * Summary of a comment listing with per-student rows; the numeric totals start at 0, while
 * studentList stays null until set.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import java.util.List;

import lombok.Data;

@Data
public class CommentStudentResponse extends BaseDto {
    private Integer count = 0;
    private Integer averageScore = 0;
    private Integer studentNotCommentCount = 0;
    private Integer teacherNotCommentCount = 0;
    private List<CommentStudentDto> studentList;
}
