/*
 * Converts a custom-field value of type E to and from JSON and reports which CustomFieldType it
 * handles.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

public interface CustomFieldTypeInterface<E>{
	String objToJson(E obj);
	E jsonToObj(String jsonStr);
	CustomFieldType matchFieldType();
	CustomFieldTypeInterface<E> instance();
}
