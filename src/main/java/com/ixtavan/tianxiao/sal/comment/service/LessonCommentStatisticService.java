package com.ixtavan.tianxiao.sal.comment.service;

import com.ixtavan.tianxiao.sal.comment.dto.response.AmountTendencyDto;
import com.ixtavan.tianxiao.sal.comment.dto.response.CommentStatisticData;
import com.ixtavan.tianxiao.sal.comment.dto.response.ScoreTendencyDto;

import java.util.List;

public interface LessonCommentStatisticService {

    /**
     * Summary for one class. The two trend methods below take the same orgId, classId and type
     * arguments.
     */
    CommentStatisticData commentStatistic(Long orgId, Long classId, Integer type);

    /**
     * 发表评论数变化趋势
     *
     * @param orgId
     * @param classId
     * @param type
     * @return
     */
    List<AmountTendencyDto> amountTendency(Long orgId, Long classId, Integer type);

    /**
     * 评分变化趋势
     *
     * @param orgId
     * @param classId
     * @param type
     * @return
     */
    List<ScoreTendencyDto> scoreTendency(Long orgId, Long classId, Integer type);
}
