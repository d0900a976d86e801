/*
 * Carries a comment count and average score, both starting at zero.
 */
package com.ixtavan.tianxiao.dal.comment.po;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class CommentStatic extends BaseDto {

    private Integer count = 0;
    private Long averageScore = 0l;

}
