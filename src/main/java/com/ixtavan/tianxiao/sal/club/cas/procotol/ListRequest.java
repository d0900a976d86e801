/*
 * Base request type that adds an optional PageDto for list queries such as GetSubAccountsRequest;
 * the PageDto stays null unless a caller sets it.
 */
package com.ixtavan.tianxiao.sal.club.cas.procotol;

import com.ixtavan.tianxiao.sal.club.cas.procotol.dto.PageDto;

/**
 * 在列表请求中可以包括分页信息
 *
 */
public class ListRequest extends Request {
	private static final long serialVersionUID = -405185710975802777L;
	
	protected PageDto pageDto; // 分页信息

	public PageDto getPageDto() {
		return pageDto;
	}

	public void setPageDto(PageDto pageDto) {
		this.pageDto = pageDto;
	}
	
}
