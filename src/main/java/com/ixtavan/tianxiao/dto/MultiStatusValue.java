package com.ixtavan.tianxiao.dto;

import lombok.Data;

/**
 * One figure of CommentStatisticData (LessonCommentStatisticService.commentStatistic, which no part
 * implements or calls).
 */
@Data
public class MultiStatusValue {
}
