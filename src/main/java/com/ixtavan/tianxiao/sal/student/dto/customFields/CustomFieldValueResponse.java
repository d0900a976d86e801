package com.ixtavan.tianxiao.sal.student.dto.customFields;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A field of a shown form with its value object (a field type, see CustomFieldType).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CustomFieldValueResponse extends CustomFieldDto {

    private Object values;

    public CustomFieldValueResponse() {
    }

    public CustomFieldValueResponse(String key, String label, Integer sectionId, Object values, Integer isRequired, Integer type) {
        setKey(key);
        setLabel(label);
        setSectionId(sectionId);
        setIsRequired(isRequired);
        setType(type);
        this.values = values;
    }
}
