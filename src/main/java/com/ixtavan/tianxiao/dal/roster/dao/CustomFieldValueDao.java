package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CustomFieldValueDao extends CommonDao<CustomFieldValue> {
    public List<CustomFieldValue> searchValuesByConfig(Long orgId, boolean isStudent, Long ownerId, List<Long> fieldIds);
    public CustomFieldValue getCustomFieldValue(Long fieldId, boolean isStudent, Long ownerId);
    /**
     * The order is consult user id then student id. Both are Long, so a swapped call compiles and runs.
     */
    public void updateStudentId(Long orgId, Long consultUserId, Long studentId);
    public Map<Long, List<CustomFieldValue>> batchGetValueMap(Long orgId, boolean isStudent, Collection<Long> ownerIds, Collection<Long> fieldIds);
}
