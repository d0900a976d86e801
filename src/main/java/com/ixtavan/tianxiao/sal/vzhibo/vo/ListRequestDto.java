package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** Paging of a list: the last id already shown and the page size. */
@Data
public class ListRequestDto {

    private Long lastId;

    private Integer pageSize;
}
