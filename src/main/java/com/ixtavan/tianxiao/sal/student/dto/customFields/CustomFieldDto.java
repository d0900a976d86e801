package com.ixtavan.tianxiao.sal.student.dto.customFields;

import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * One field of a student's or clue's form: its key (a system field's name, else the custom field's id
 * as text), label, type, place, options and validation rule.
 */
@Data
public class CustomFieldDto {

    private String key;
    private String label;
    private Integer type;
    private Integer sectionId;
    private Integer sorted;
    private Integer isRequired;
    private List<FieldOption> options;
    private ValidatorExpression validateRule;

    /** A new value row of this custom field (key = field id) for the student or, if not isStudent, the clue. */
    public CustomFieldValue buildCustomFieldValue(boolean isStudent, Long studentIdOrConsultId, Long orgId) {
        CustomFieldValue value = new CustomFieldValue();
        value.setOrgId(orgId);
        value.setFieldId(Long.parseLong(key));
        value.setFieldType(type);
        if (isStudent) {
            value.setStudentId(studentIdOrConsultId);
        } else {
            value.setConsultUserId(studentIdOrConsultId);
        }
        Date now = new Date();
        value.setCreateTime(now);
        value.setUpdateTime(now);
        return value;
    }
}
