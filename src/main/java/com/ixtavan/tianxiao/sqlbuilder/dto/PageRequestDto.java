package com.ixtavan.tianxiao.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Base of request DTOs that carry paging parameters.
 */
@Data
public class PageRequestDto implements Serializable {

    private static final long serialVersionUID = 5964510281356932011L;

    private Integer pageNum;
    private Integer pageSize;

    /**
     * The requested page, or null (no paging) when neither pageNum nor pageSize was given.
     */
    public PageDto getPageDto() {
        if (pageNum == null && pageSize == null) {
            return null;
        }
        PageDto pageDto = new PageDto();
        pageDto.setPageNum(pageNum);
        pageDto.setPageSize(pageSize);
        pageDto.validate();
        return pageDto;
    }
}
