package com.ixtavan.tianxiao.display.service;

import com.ixtavan.tianxiao.display.dto.request.QueryRequestDto;
import com.ixtavan.tianxiao.dto.query.ResponseListDto;

/**
 * 负责实现对应业务逻辑的查询
 */
public interface FieldQueryService<T> {
    /**
     * @return 枚举值
     */
    int getQueryEnum();

    /**
     * 查询
     */
    ResponseListDto<T> query(Long orgId, QueryRequestDto queryRequestDto);
}
