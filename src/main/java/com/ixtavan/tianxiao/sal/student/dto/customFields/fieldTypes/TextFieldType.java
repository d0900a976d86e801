/*
 * Holds a TEXT value; the instance CustomFieldTypeFactory keeps writes the given object and reads
 * JSON back into this class with Gson.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The value of a TEXT field: {content}.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class TextFieldType extends AbstractCustomFieldType<TextFieldType> {

    /**
     * buildSearchValue takes this as the search text through its default branch; null or empty
     * text leaves none.
     */
    private String content;

    public TextFieldType() {
    }

    public TextFieldType(String content) {
        this.content = content;
    }

    @Override
    public String objToJson(TextFieldType obj) {
        return toJson(obj);
    }

    @Override
    public TextFieldType jsonToObj(String jsonStr) {
        return fromJson(jsonStr);
    }

    @Override
    public CustomFieldType matchFieldType() {
        return CustomFieldType.TEXT;
    }

    @Override
    public CustomFieldTypeInterface<TextFieldType> instance() {
        return new TextFieldType();
    }
}
