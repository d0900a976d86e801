package com.ixtavan.tianxiao.sal.student.dto.customFields;

import lombok.Data;

/**
 * The settings of a custom field (tx_custom_field) shared by its request and response forms.
 */
@Data
public class CustomFieldBase {

    private Long id;
    /** The field's key in a form (see CustomFieldDto). */
    private String key;
    private String name;
    private String label;
    private Integer type;
    private Integer sectionId;
    private Integer sorted;
    private Integer isRequired;
    private Integer isPaused;
    private Integer isUsed;
    /** 1 for a system field, 0 for one the org added (AddType). */
    private Integer isSystem;
    /** The SystemFields number of a system field; -1 for a field the org added. */
    private Integer systemFieldNum = -1;
}
