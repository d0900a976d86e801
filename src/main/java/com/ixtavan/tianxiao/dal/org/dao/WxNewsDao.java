/*
 * Declares news queries scoped by orgId, adding filtered, paged, single-item and per-category
 * lookups on top of the common dao operations.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxNews;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface WxNewsDao extends CommonDao<WxNews> {

    /**
     * queryProps is varargs, so callers may pass no properties at all; paging is carried by
     * pageDto.
     */
    List<WxNews> getListByParam(Long orgId, Collection<Long> newsIds,
                                Long categoryId, String title, Integer status,
                                Date startTime, Date endTime,
                                Boolean descByPublish,
                                PageDto pageDto,
                                String... queryProps);

    /**
     * A state value narrows the single-news lookup beyond orgId and newsId.
     */
    WxNews getById(Long orgId, Long newsId, Integer state, String... queryProps);

    /**
     * Unlike the two lookups above, this one takes no queryProps and no paging.
     */
    List<WxNews> listByOrgIdCategoryId(Long orgId, Long categoryId);

}
