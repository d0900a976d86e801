/*
 * Extends CommonDao with a paged list driven by a DTO and a PageDto, a Long sum over a map of
 * conditions, and a single-row lookup by a map of Serializable condition values.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.dto.WxCloudSourceDto;
import com.ixtavan.tianxiao.dal.org.po.WxCloudSource;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface WxCloudSourceDao extends CommonDao<WxCloudSource> {

    List<WxCloudSource> listByDtoConditon(WxCloudSourceDto dto, PageDto pageDto);

    Long sumByCondition(Map<String, Object> conditionMap);

    WxCloudSource getByCondition(Map<String, Serializable> conditionMap);
}
