package com.ixtavan.tianxiao.sal.common.dto;

import com.ixtavan.tianxiao.sal.common.constant.DBOperation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A saved row and whether saving inserted or updated it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DBResultDto<T> {

    private DBOperation operation;

    private T data;
}
