package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.google.gson.Gson;

/**
 * A field type whose value object is the type class itself, read and written as JSON with Gson.
 */
public abstract class AbstractCustomFieldType<E> implements CustomFieldTypeInterface<E> {

    private static final Gson GSON = new Gson();

    protected String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /** The JSON read as this class. */
    @SuppressWarnings("unchecked")
    protected E fromJson(String json) {
        return (E) GSON.fromJson(json, getClass());
    }
}
