package com.ixtavan.tianxiao.sal.comment.dto.response;

import lombok.Data;

/**
 * Trend of the number of comments of a class (LessonCommentStatisticService.amountTendency, which no
 * part implements or calls).
 */
@Data
public class AmountTendencyDto {
}
