package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.sal.wx.model.WxNewsBaseDto;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsDto;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsReqDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * News items belong to one org. save handles both add and modify, selected by the dto's id.
 */
public interface WxNewsService {
	// add, modify
	public Long save(Long orgId, WxNewsDto dto, Integer cascadeId);

	// getContent query by news's Id
	public WxNewsDto getDetail(Long orgId, Long newsId);

	// delete
	public void delete(Long orgId, Long newsId);

	/**
	 * get list
	 */
	public List<WxNewsBaseDto> getBaseList(Long orgId, WxNewsReqDto reqDto, Boolean isOrderByShowtime, PageDto pageDto);

	public List<WxNewsBaseDto> getBaseListByIds(Long orgId, Collection<Long> ids);

	/**
	 * The result is keyed by news id.
	 */
	public Map<Long, WxNewsBaseDto> getBaseMapByIds(Long orgId, Collection<Long> ids);

	/**
	 * Unlike getBaseListByIds, the result follows the order of ids.
	 */
	public List<WxNewsBaseDto> getBaseListOrderByIds(Long orgId, Collection<Long> ids);

	/**
	 * status，publish / unpublish
	 */
	public void switchStatus(Long orgId, Collection<Long> newsIds, Integer newStatus);

	/**
	 * Contact text is stored per org together with the cover id.
	 */
	public Long saveContact(Long orgId, String text, Long coverId);

	public Map<String, Object> getContact(Long orgId);

}
