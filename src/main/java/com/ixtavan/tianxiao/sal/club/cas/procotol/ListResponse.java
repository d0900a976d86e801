/*
 * Base response type that adds a PageDto, null until set, so list replies can return paging
 * details alongside what Response carries.
 */
package com.ixtavan.tianxiao.sal.club.cas.procotol;

import com.ixtavan.tianxiao.sal.club.cas.procotol.dto.PageDto;

/**
 * 在列表应答中可返回分页信息
 *
 */
public class ListResponse extends Response {
	private static final long serialVersionUID = -2013890602045670094L;
	
	protected PageDto pageDto; // 分页信息

	public PageDto getPageDto() {
		return pageDto;
	}

	public void setPageDto(PageDto pageDto) {
		this.pageDto = pageDto;
	}
	
}
