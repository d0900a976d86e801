/*
 * Contract for an organization-scoped query that returns a typed result list.
 */
package com.ixtavan.tianxiao.sal.display.service;

import com.ixtavan.tianxiao.dto.query.ResponseListDto;
import com.ixtavan.tianxiao.sal.display.dto.request.QueryRequestDto;

public interface FieldQueryService<T> {

    /**
     * Integer code that identifies which query this implementation serves.
     */
    public int getQueryEnum();

    public ResponseListDto<T> query(Long orgId, QueryRequestDto requestDto);
}
