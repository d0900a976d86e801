package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The field type (reader and writer of values) of each CustomFieldType.
 */
public final class CustomFieldTypeFactory {

    private static final Map<CustomFieldType, CustomFieldTypeInterface<?>> SOLVERS = new EnumMap<>(CustomFieldType.class);

    static {
        CustomFieldTypeInterface<?>[] types = { new TextFieldType(), new SingleChoiceFieldType(), new MultiChoiceFieldType(),
                new DayDateFieldType(), new IntegerFieldType(), new FloatFieldType(), new PositionFieldType() };
        for (CustomFieldTypeInterface<?> type : types) {
            SOLVERS.put(type.matchFieldType(), type);
        }
    }

    private CustomFieldTypeFactory() {
    }

    /** The field type of the type, or null for null. */
    @SuppressWarnings("unchecked")
    public static CustomFieldTypeInterface<Object> findCustomFieldSolver(CustomFieldType type) {
        return type == null ? null : (CustomFieldTypeInterface<Object>) SOLVERS.get(type);
    }
}
