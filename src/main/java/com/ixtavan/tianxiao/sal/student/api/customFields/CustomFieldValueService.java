package com.ixtavan.tianxiao.sal.student.api.customFields;

import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.sal.student.dto.customFieldValues.OrgUserBaseInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Values belong to a student. Methods take either a student id or an org-user base info object.
 */
public interface CustomFieldValueService {

    /**
     * Shorter form of the overload below, without the includeSystem flag.
     */
    void setCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long orgId, boolean notSet, Long studentId);

    /**
     * @return 返回需要删除的选择答案
     */
    List<Long> saveOrUpdateCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long id, Long cascadeId);

    Map<Long, CustomFieldValue> mapFieldValues(Long studentId, boolean isDeal, Long orgId);

    void updateStudentId(Long studentId, Long relatedStudentId, Long orgIdByCascadeId);

    void setCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long orgId, boolean notSet, Long studentId, boolean includeSystem);

    /**
     * Batch form covering many students and fields in one call, returning string values in a
     * nested map.
     */
    Map<Long, Map<Long, String>> batchGetFieldValue(Long orgId, boolean includeSystem, Collection<Long> studentIds, Collection<Long> fieldIds);
}
