package com.ixtavan.tianxiao.sal.comment.dto.request;

import lombok.Data;

/**
 * A new lesson comment. userRole is the writer's role: a student (fromId = org student id) rates
 * the teacher toId, a teacher fromId rates the org student toId. score is on the 0-5 scale;
 * storageIds are picture storage ids joined by commas.
 */
@Data
public class CommentAddRequestDto {
    private Long lessonId;
    private Integer userRole;
    private Long fromId;
    private Long toId;
    private Double score;
    private String content;
    private String customFastComment;
    private String storageIds;
}
