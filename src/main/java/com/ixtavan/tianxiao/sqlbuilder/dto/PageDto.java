package com.ixtavan.tianxiao.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Paging of a query: pageNum counts from 1. The query fills in count (all matching rows) and
 * curPageCount (rows on this page).
 */
@Data
public class PageDto implements Serializable {

    private static final long serialVersionUID = -2409736574063542231L;

    public static final int DEFAULT_PAGE_NUM = 1;
    public static final int DEFAULT_PAGE_SIZE = 20;

    private Integer pageNum = DEFAULT_PAGE_NUM;
    private Integer pageSize = DEFAULT_PAGE_SIZE;
    private Integer count = 0;
    private Integer curPageCount = 0;

    /**
     * Offset of the first row of this page: (pageNum - 1) * pageSize.
     */
    public int firstNum() {
        validate();
        return (pageNum - 1) * pageSize;
    }

    /**
     * Resets a missing or non-positive pageNum / pageSize to the defaults.
     */
    public void validate() {
        if (pageNum == null || pageNum < 1) {
            pageNum = DEFAULT_PAGE_NUM;
        }
        if (pageSize == null || pageSize < 1) {
            pageSize = DEFAULT_PAGE_SIZE;
        }
    }
}
