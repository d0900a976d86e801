/*
 * Declares reads and writes of an organisation's custom field values for one person, where the
 * isStudent flag says whether studentIdOrConsultId names a student or a consult record.
 */
package com.ixtavan.tianxiao.sal.student.api.customFields;

import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.sal.student.dto.customFieldValues.OrgUserBaseInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CustomFieldValueService {

    /**
     * Shorter form of the overload below, without the systemOnly flag.
     */
    void setCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long orgId, boolean isStudent, Long studentIdOrConsultId);

    /**
     * @return 返回需要删除的选择答案
     */
    List<Long> saveOrUpdateCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long studentIdOrConsultId, Long orgId);

    Map<Long, CustomFieldValue> mapFieldValues(Long orgId, boolean isStudent, Long studentIdOrConsultId);

    void updateStudentId(Long orgId, Long consultId, Long studentId);

    void setCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long orgId, boolean isStudent, Long studentIdOrConsultId, boolean systemOnly);

    /**
     * Batch form over many student ids and field ids at once, giving a two-level map whose
     * innermost values are Strings.
     */
    Map<Long, Map<Long, String>> batchGetFieldValue(Long orgId, boolean isStudent, Collection<Long> studentIds, Collection<Long> fieldIds);
}
