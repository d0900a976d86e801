package com.ixtavan.tianxiao.sal.club.cas.procotol.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Paging of a CAS list request or answer: the page asked for, its size, and the number of rows in all.
 */
@Data
public class PageDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer pageNum;

	private Integer pageSize;

	private Integer count;
}
