/*
 * Holds a SINGLE_CHOICE value; the instance CustomFieldTypeFactory keeps writes the given object,
 * not itself, and reads JSON back into this class with Gson.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The value of a single-choice field: {id, value}, the chosen option's id and label.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SingleChoiceFieldType extends AbstractCustomFieldType<SingleChoiceFieldType> {

    /**
     * An Integer, so FieldTypeContentFactory narrows the default option's Long id with intValue()
     * when it builds an initial value.
     */
    private Integer id;
    /**
     * The option's label, which becomes the stored value's search text.
     */
    private String value;

    public SingleChoiceFieldType() {
    }

    public SingleChoiceFieldType(Integer id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String objToJson(SingleChoiceFieldType obj) {
        return toJson(obj);
    }

    @Override
    public SingleChoiceFieldType jsonToObj(String jsonStr) {
        return fromJson(jsonStr);
    }

    @Override
    public CustomFieldType matchFieldType() {
        return CustomFieldType.SINGLE_CHOICE;
    }

    @Override
    public CustomFieldTypeInterface<SingleChoiceFieldType> instance() {
        return new SingleChoiceFieldType();
    }
}
