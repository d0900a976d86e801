/*
 * Lombok @Data accessors; totalScore starts at 0, lessonId and num at null.
 */
package com.ixtavan.tianxiao.dal.comment.po;

import lombok.Data;

@Data
public class CommentAudit {
    private Long lessonId;
    private Integer totalScore = 0;
    private Integer num;
}
