package com.ixtavan.tianxiao.dal.activity.dto;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * Paging of the activity DAOs: pageDto gives page number and size; a lastId other than null or 0 also keeps only ids below it.
 */
@Data
public class PageInfo {

    private PageDto pageDto;

    private Long lastId;
}
