package com.ixtavan.tianxiao.sal.comment.dto.response;

import lombok.Data;

/**
 * Trend of the comment scores of a class (LessonCommentStatisticService.scoreTendency, which no part
 * implements or calls).
 */
@Data
public class ScoreTendencyDto {
}
