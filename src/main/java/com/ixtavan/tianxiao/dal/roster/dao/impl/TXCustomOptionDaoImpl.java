/*
 * Reads and deletes the choices of choice-type custom fields, whose parentId holds the owning
 * field's id. Lookups by field go through getTXCustomOptionListWithCondition, which adds only the
 * filters it is given and orders by sort, then by id. Lookups by option id skip the field filter.
 * Deletes work either on a list of ids or on every choice of a field.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Choices of choice-type custom fields, in display order (sort, then id).
 */
@Repository
public class TXCustomOptionDaoImpl extends JdbcTemplateDaoSupport<TXCustomOption> implements TXCustomOptionDao {

    public TXCustomOptionDaoImpl() {
        super(TXCustomOption.class);
    }

    /** The choices of the field. */
    @Override
    public List<TXCustomOption> getTXCustomOptionList(Long fieldId) {
        // Both filters are null, so paused and enabled choices, default and non-default, all come
        // back.
        return getTXCustomOptionListWithCondition(fieldId, null, null);
    }

    @Override
    public List<TXCustomOption> getTXCustomOptionList(Collection<Long> optionIds) {
        // Null or empty ids give an empty list without running a query.
        if (optionIds == null || optionIds.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TXCustomOption> builder = createSqlBuilder();
        builder.in("id", optionIds);
        builder.asc("sort", "id");
        return queryList(builder);
    }

    /**
     * The field's choices that are paused (true) or not (false), and default (1) or not (0); a null
     * filter is not applied.
     */
    @Override
    public List<TXCustomOption> getTXCustomOptionListWithCondition(Long parentId, Boolean paused, Integer isDefault) {
        SingleSqlBuilder<TXCustomOption> builder = createSqlBuilder();
        builder.eq("parentId", parentId);
        if (paused != null) {
            // The flag becomes the stored 0 or 1 of isPaused: true gives 1, false gives 0.
            builder.eq("isPaused", paused ? 1 : 0);
        }
        if (isDefault != null) {
            builder.eq("isDefault", isDefault);
        }
        builder.asc("sort", "id");
        return queryList(builder);
    }

    @Override
    public void batchDeleteOptions(List<Long> optionIds) {
        delByIds(optionIds);
    }

    @Override
    public void deleteOptionsByParentId(Long fieldId) {
        Map<String, Object> condition = new HashMap<>();
        // Every choice whose parentId is the field id is removed, paused or not.
        condition.put("parentId", fieldId);
        delByCondition(condition);
    }

    @Override
    public TXCustomOption getTXCustomOptionByLabelAndFieldId(String label, Long fieldId) {
        SingleSqlBuilder<TXCustomOption> builder = createSqlBuilder();
        builder.eq("parentId", fieldId);
        builder.eq("label", label);
        // A label may repeat within a field; the lowest id is returned.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
