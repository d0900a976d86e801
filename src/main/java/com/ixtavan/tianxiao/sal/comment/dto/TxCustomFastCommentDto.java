package com.ixtavan.tianxiao.sal.comment.dto;

import lombok.Data;

/**
 * A quick-comment template of an org (TxCustomFastComment).
 */
@Data
public class TxCustomFastCommentDto {
}
