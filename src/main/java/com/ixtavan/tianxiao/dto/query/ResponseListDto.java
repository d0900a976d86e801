package com.ixtavan.tianxiao.dto.query;

import java.util.List;

import lombok.Data;

/**
 * One page of rows of a field query, with the total count of matching rows.
 */
@Data
public class ResponseListDto<T> {

    private List<T> list;

    private int count;
}
