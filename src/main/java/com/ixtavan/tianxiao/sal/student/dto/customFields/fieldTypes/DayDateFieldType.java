/*
 * Holds a DAY_DATE value and also acts as that type's reader and writer: CustomFieldTypeFactory
 * keeps one instance, whose jsonToObj reads JSON as this class through Gson, and buildSearchValue
 * shows the content as yyyy-MM-dd.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The value of a DAY_DATE field: {content} (epoch milliseconds).
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DayDateFieldType extends AbstractCustomFieldType<DayDateFieldType> {

    /**
     * Epoch milliseconds; a null or empty content leaves the stored value with no search text.
     */
    private Long content;

    public DayDateFieldType() {
    }

    public DayDateFieldType(Long content) {
        this.content = content;
    }

    @Override
    public String objToJson(DayDateFieldType obj) {
        return toJson(obj);
    }

    @Override
    public DayDateFieldType jsonToObj(String jsonStr) {
        return fromJson(jsonStr);
    }

    @Override
    public CustomFieldType matchFieldType() {
        return CustomFieldType.DAY_DATE;
    }

    @Override
    public CustomFieldTypeInterface<DayDateFieldType> instance() {
        return new DayDateFieldType();
    }
}
