/*
 * Web response whose payload is a string-keyed map, with an optional page descriptor carried
 * alongside. The constructors either wrap a data map or build an error response from an error code
 * and an optional message. All of them pass straight through to WebResponse.
 */
package com.ixtavan.tianxiao.biz.consult.dto.response;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.dto.WebResponse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.base.Preconditions;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality, hash code and toString include the inherited WebResponse fields as well as pageDto.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class MapResponseDto extends WebResponse<Map<String, Object>> {
    private static final long serialVersionUID = 289735412752693725L;
    private PageDto pageDto;


    public MapResponseDto() {
    }

    // Only validates the key; the value is not stored.
    public void addResponseData(String key, Object value) {
        // StringUtils.isNoneBlank fails for null, empty or whitespace-only keys, so such a key
        // throws IllegalArgumentException.
        Preconditions.checkArgument(StringUtils.isNoneBlank(key), "key is blank");

    }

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
