package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import lombok.Data;

/**
 * One view of the clue list (ConsulterOutLineType) with its label and how many clues it holds.
 */
@Data
public class OutLineDto {
    private Integer type;
    private String name;
    private Integer count;
}
