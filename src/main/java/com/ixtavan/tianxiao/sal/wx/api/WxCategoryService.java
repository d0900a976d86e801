/*
 * Declares org-scoped category maintenance: add returns the new id, and order takes one type's
 * category ids in the wanted sequence.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.sal.wx.model.WxCategoryDto;

import java.util.List;

public interface WxCategoryService {
	public Long add(Long orgId, WxCategoryDto dto);
	public void delete(Long orgId, Long categoryId);
	public void mod(Long orgId, Long categoryId, String name);
	public List<WxCategoryDto> getCategoryList(Long orgId, Integer type);
	public void order(Long orgId, Integer type, List<Long> categoryIds);
}
