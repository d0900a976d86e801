/*
 * Base request that holds a lookup key and paging settings; both fields are marked JsonIgnore, so
 * Jackson neither writes nor reads them and they must be set in code.
 */
package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class Request {

    @JsonIgnore
    protected String key;

    @JsonIgnore
    protected PageDto pageDto;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public PageDto getPageDto() {
        return pageDto;
    }

    public void setPageDto(PageDto pageDto) {
        this.pageDto = pageDto;
    }
}
