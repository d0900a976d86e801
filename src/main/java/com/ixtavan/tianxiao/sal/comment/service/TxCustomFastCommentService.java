package com.ixtavan.tianxiao.sal.comment.service;

import com.ixtavan.tianxiao.sal.comment.dto.TxCustomFastCommentDto;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.List;
import java.util.Map;

/**
 * 自定义点评操作
 *
 */
public interface TxCustomFastCommentService {

    /**
     * 获取点评列表
     *
     * @param orgId    机构id
     * @param commentType 点评类型
     * @return 自定义模板列表
     */
    List<TxCustomFastCommentDto> listComments(Long orgId, Integer commentType);

    /**
     * 新增自定义点评模板内容
     *
     * @param orgId   机构id
     * @param comment 点评模板内容
     * @return 自定义模板
     */
    TxCustomFastCommentDto addComment(Long orgId, String comment);

    /**
     * 修改自定义点评模板内容
     *
     * @param orgUserId         机构用户id
     * @param orgId             机构id
     * @param comment           点评模板内容
     * @param commentType                       点评类型
     * @return 自定义模板
     */
    TxCustomFastCommentDto editComment(Long orgUserId, Long orgId, String comment,
                                       Integer commentType);

    /**
     * 删除自定义点评模板内容
     *
     * @param orgId          机构id
     * @param commentId 点评模板id
     * @return
     */
    int deleteByCommentId(Long orgId, Long commentId);

    /**
     * 交换sort
     * @param orgId
     * @param commentId1
     * @param commentId2
     * @return
     */
    TwoTuple<TxCustomFastCommentDto, TxCustomFastCommentDto> exchangeSort(Long orgId, Long commentId1, Long commentId2);

    /**
     * Takes a map from id to Integer sort value, while exchangeSort swaps the sort of exactly two
     * ids and returns both. Callers needing several reorderings in one call use this method
     * instead of repeated pairwise exchanges.
     */
    void batchSetSort(Long orgId, Map<Long, Integer> idSortMap);

}
