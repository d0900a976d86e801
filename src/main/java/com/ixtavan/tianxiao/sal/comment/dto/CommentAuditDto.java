package com.ixtavan.tianxiao.sal.comment.dto;

import lombok.Data;

/**
 * Comment totals of one lesson or one teacher (id): number of comments and their average score
 * on the 0-5 scale.
 */
@Data
public class CommentAuditDto {
    private Long id;
    private String name;
    private String avatarUrl;
    private Integer commentCount = 0;
    private Double score = 0D;
}
