package com.ixtavan.tianxiao.sal.comment.dto;

import java.util.Date;

import lombok.Data;

/**
 * One lesson comment as shown to callers: score on the 0-5 scale (stored times 100), picture urls
 * joined by commas, and the lesson and course it belongs to.
 */
@Data
public class CommentInfoDto {
    private Long commentId;
    private Long lessonId;
    private Long courseId;
    private String courseName;
    private Integer index;
    private Date startTime;
    private Date endTime;
    private Integer userRole;
    private Long fromId;
    private String fromName;
    private String fromAvatar;
    private Long toId;
    private String toName;
    private String toAvatar;
    private Double score;
    private String content;
    private String customFastComment;
    private String urls;
    private Date createTime;
}
