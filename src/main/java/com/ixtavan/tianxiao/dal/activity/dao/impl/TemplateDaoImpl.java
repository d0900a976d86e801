/*
 * Reads and updates activity template rows: each query method builds a new SingleSqlBuilder from
 * createSqlBuilder, adds filters and ordering, then runs it with queryList or getById, so no
 * builder is shared between calls. The use count is raised by a hand-written named SQL update, not
 * by the builder.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class TemplateDaoImpl extends JdbcTemplateDaoSupport<Template> implements TemplateDao {

    @Override
    public List<Template> selectTemplateListByTypeId(Collection<Integer> templateTypes, PageInfo pageInfo) {
        SingleSqlBuilder<Template> builder = createSqlBuilder();
        builder.in("typeId", templateTypes);
        if (pageInfo != null) {
            // Keyset paging: rows come newest id first, so keeping ids below the last one shown
            // gives the next rows. For example, a page that ended at id 40 makes the next query
            // start below 40. A lastId of null or 0 means the first page.
            if (pageInfo.getLastId() != null && pageInfo.getLastId() != 0) {
                builder.lt("templateId", pageInfo.getLastId());
            }
            builder.setPage(pageInfo.getPageDto());
        }
        builder.desc("templateId");
        return queryList(builder);
    }

    /** One more activity made from the template. */
    @Override
    public void updateTemplateUseCount(Long templateId) {
        Map<String, Object> params = new HashMap<>();
        params.put("templateId", templateId);
        // The increment runs inside the database as one statement, so no current count has to be
        // read first.
        getNamedJdbcTemplate().update(
                "update yunying.tx_activity_template set use_count = use_count + 1 where id = :templateId", params);
    }

    @Override
    public void updateTemplateUseCount(Integer templateId) {
        // A null id is passed on as null, and the SQL comparison id = NULL matches no row.
        updateTemplateUseCount(templateId == null ? null : templateId.longValue());
    }

    @Override
    public Template selectTemplateById(Integer templateId) {
        return getById(templateId);
    }

    @Override
    public List<Template> getTemplateListByCondition(Collection<Integer> types, PageDto page, Integer status) {
        SingleSqlBuilder<Template> builder = createSqlBuilder();
        // A null types or status adds no condition, so both null list every template.
        if (types != null) {
            builder.in("typeId", types);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        builder.desc("templateId");
        builder.setPage(page);
        return queryList(builder);
    }

    @Override
    public List<Template> selectTemplateList() {
        SingleSqlBuilder<Template> builder = createSqlBuilder();
        // All templates, oldest id first, unpaged.
        builder.asc("templateId");
        return queryList(builder);
    }
}
