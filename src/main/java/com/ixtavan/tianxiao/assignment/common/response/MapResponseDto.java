/*
 * Web response whose payload is a string-keyed map, with an optional page descriptor alongside.
 * Its constructors pass data, or an error code with an optional message, straight to WebResponse.
 * Lombok generates the accessors, and equality and toString include the parent's fields.
 */
package com.ixtavan.tianxiao.assignment.common.response;

import com.ixtavan.tianxiao.assignment.common.errorcode.UniverseErrorCode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.base.Preconditions;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 响应Map类型
 * 
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MapResponseDto extends WebResponse<Map<String, Object>> {

    private static final long serialVersionUID = 289735412752693725L;
    private PageDto pageDto;

    /**
     * A null or blank key fails with IllegalArgumentException carrying "key is blank".
     */
    public void addResponseData(String key, Object value) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(key), "key is blank");

    }

    public MapResponseDto() {}

    public MapResponseDto(Map<String, Object> data) {
        super(data);
    }

    public MapResponseDto(UniverseErrorCode errorCode, String msg) {
        super(errorCode, msg);
    }

    public MapResponseDto(UniverseErrorCode errorCode) {
        super(errorCode);
    }


}
