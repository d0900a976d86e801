package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * An org's form fields: system fields (systemFieldNum is the system field number) and custom fields
 * (systemFieldNum -1), in display order (sorted, then id).
 */
@Repository
public class CustomFieldDaoImpl extends JdbcTemplateDaoSupport<CustomField> implements CustomFieldDao {

    private static final int NOT_SYSTEM_FIELD = -1;

    public CustomFieldDaoImpl() {
        super(CustomField.class);
    }

    /**
     * isSystem 1: the system fields, 0: the custom fields, null: all.
     */
    @Override
    public List<CustomField> getCustomFieldList(Long orgId, Integer isSystem) {
        SingleSqlBuilder<CustomField> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (isSystem != null) {
            if (isSystem == 1) {
                builder.ne("systemFieldNum", NOT_SYSTEM_FIELD);
            } else {
                builder.eq("systemFieldNum", NOT_SYSTEM_FIELD);
            }
        }
        builder.asc("sorted", "id");
        return queryList(builder);
    }

    /**
     * The org's field with this id, or null (callers pass the org first).
     */
    @Override
    public CustomField getCustomFieldById(Long orgId, Long fieldId) {
        SingleSqlBuilder<CustomField> builder = createSqlBuilder();
        builder.eq("id", fieldId);
        builder.eq("orgId", orgId);
        return uniqueResult(builder);
    }

    @Override
    public List<CustomField> getCustomFieldsByOrgId(Long orgId) {
        return getCustomFieldList(orgId, null);
    }

    @Override
    public boolean hasInitSystemField(Long orgId) {
        SingleSqlBuilder<CustomField> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.ne("systemFieldNum", NOT_SYSTEM_FIELD);
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        return count != null && count > 0;
    }

    @Override
    public void batchInsert(List<CustomField> customFields) {
        saveAll(customFields);
    }

    /**
     * The org's fields that are paused (true) or not (false); all when paused is null.
     */
    @Override
    public List<CustomField> getCustomFieldListWithCondition(Long orgId, Boolean paused) {
        SingleSqlBuilder<CustomField> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (paused != null) {
            builder.eq("isPaused", paused ? 1 : 0);
        }
        builder.asc("sorted", "id");
        return queryList(builder);
    }
}
