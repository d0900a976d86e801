package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Custom field values of a student (studentId) or of a clue (consultUserId).
 */
@Repository
public class CustomFieldValueDaoImpl extends JdbcTemplateDaoSupport<CustomFieldValue> implements CustomFieldValueDao {

    public CustomFieldValueDaoImpl() {
        super(CustomFieldValue.class);
    }

    private static String ownerProperty(boolean isStudent) {
        return isStudent ? "studentId" : "consultUserId";
    }

    /**
     * The owner's values of the fields (all fields when fieldIds is null); a null orgId means any org.
     */
    @Override
    public List<CustomFieldValue> searchValuesByConfig(Long orgId, boolean isStudent, Long ownerId, List<Long> fieldIds) {
        SingleSqlBuilder<CustomFieldValue> builder = createSqlBuilder();
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.eq(ownerProperty(isStudent), ownerId);
        if (fieldIds != null) {
            builder.in("fieldId", fieldIds);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The owner's value of the field (callers pass the field id first), or null; the newest when
     * there are several.
     */
    @Override
    public CustomFieldValue getCustomFieldValue(Long fieldId, boolean isStudent, Long ownerId) {
        SingleSqlBuilder<CustomFieldValue> builder = createSqlBuilder();
        builder.eq("fieldId", fieldId);
        builder.eq(ownerProperty(isStudent), ownerId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Gives the clue's values the id of the student it became.
     */
    @Override
    public void updateStudentId(Long orgId, Long consultUserId, Long studentId) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("consultUserId", consultUserId);
        param.put("studentId", studentId);
        param.put("now", new Date());
        getNamedJdbcTemplate().update("UPDATE yunying.tx_custom_field_value SET student_id = :studentId,"
                + " update_time = :now WHERE org_id = :orgId AND consult_user_id = :consultUserId", param);
    }

    /**
     * The values of the owners grouped by owner id; a null orgId means any org, a null fieldIds all
     * fields.
     */
    @Override
    public Map<Long, List<CustomFieldValue>> batchGetValueMap(Long orgId, boolean isStudent, Collection<Long> ownerIds,
            Collection<Long> fieldIds) {
        if (ownerIds == null || ownerIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SingleSqlBuilder<CustomFieldValue> builder = createSqlBuilder();
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.in(ownerProperty(isStudent), ownerIds);
        if (fieldIds != null) {
            builder.in("fieldId", fieldIds);
        }
        builder.asc("id");
        Map<Long, List<CustomFieldValue>> map = new HashMap<>();
        for (CustomFieldValue value : queryList(builder)) {
            Long owner = isStudent ? value.getStudentId() : value.getConsultUserId();
            map.computeIfAbsent(owner, k -> new ArrayList<>()).add(value);
        }
        return map;
    }
}
