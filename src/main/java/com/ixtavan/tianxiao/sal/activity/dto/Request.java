/*
 * Base request that carries a key and a PageDto. Both fields are @JsonIgnore, so Jackson never
 * reads them from JSON or writes them to it, and server code has to set them.
 */
package com.ixtavan.tianxiao.sal.activity.dto;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 基础请求参数
 */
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
