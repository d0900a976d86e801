package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One chosen option of a multiple-choice field ({id, value}); as the field's type it reads the whole
 * value, {options:[...]}, into a MultiChoiceFieldTypeWrapper.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MultiChoiceFieldType extends AbstractCustomFieldType<Object> {

    private Long id;
    private String value;

    public MultiChoiceFieldType() {
    }

    public MultiChoiceFieldType(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String objToJson(Object obj) {
        return toJson(obj);
    }

    @Override
    public Object jsonToObj(String jsonStr) {
        return new com.google.gson.Gson().fromJson(jsonStr, MultiChoiceFieldTypeWrapper.class);
    }

    @Override
    public CustomFieldType matchFieldType() {
        return CustomFieldType.MULTI_CHOICE;
    }

    @Override
    public CustomFieldTypeInterface<Object> instance() {
        return new MultiChoiceFieldType();
    }
}
