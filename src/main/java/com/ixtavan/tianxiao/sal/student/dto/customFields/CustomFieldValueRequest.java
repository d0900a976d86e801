package com.ixtavan.tianxiao.sal.student.dto.customFields;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A field of a submitted form with its value as a JSON object (see CustomFieldType).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CustomFieldValueRequest extends CustomFieldDto {

    private Map<String, Object> values;
}
