package com.ixtavan.tianxiao.dto.signup;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of pay.queryTradeNo.url: one entry per purchase id asked for.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class QueryTradeNoMapResponseDto extends PayResponseDto {

    private static final long serialVersionUID = 1935116826530262451L;

    private List<QueryTradeNoDataDto> data;
}
