package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import com.ixtavan.tianxiao.sal.marketing.commons.enums.ResultType;

import lombok.Data;

/**
 * An outcome (SUCC or FAIL), its message, and the data on success.
 */
@Data
public class ResultWrapper<T> {
    private ResultType retType;
    private String retDesc;
    private T data;
}
