package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** One picture of a lesson's blackboard. */
@Data
public class TxVZhiBoBlackboardDto {

    private Long storageId;

    private String url;
}
