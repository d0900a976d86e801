package com.ixtavan.tianxiao.sal.comment.dto.response;

import lombok.Data;

/**
 * A person shown beside comment statistics (a class's teachers).
 */
@Data
public class CommentUserDto {
    private Long id;
    private String name;
    private String avatarUrl;
}
