/*
 * Declares template queries by type set, id or status, plus use-count increments.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

public interface TemplateDao {

    /**
     * Pages with PageInfo, while getTemplateListByCondition takes a PageDto.
     */
    List<Template> selectTemplateListByTypeId(Collection<Integer> templateTypes, PageInfo pageInfo);

    /**
     * Overloaded on Long and Integer ids: an int argument selects the Integer version and a long
     * argument selects this one.
     */
    void updateTemplateUseCount(Long templateId);

    void updateTemplateUseCount(Integer templateId);

    Template selectTemplateById(Integer templateId);

    List<Template> getTemplateListByCondition(Collection<Integer> types, PageDto page, Integer status);

    List<Template> selectTemplateList();
}
