/*
 * Container for the MultiChoiceFieldType options of a multi-choice field; each of its four
 * interface methods throws a RuntimeException, so it cannot serve as a type handler.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class MultiChoiceFieldTypeWrapper extends AbstractCustomFieldType<Object> {
	/**
	 * Starts empty, so options can be added without a null check.
	 */
	private List<MultiChoiceFieldType> options=new ArrayList<MultiChoiceFieldType>();
	@Override
	public String objToJson(Object obj) {
		throw new RuntimeException("Not Support");
	}

	@Override
	public Object jsonToObj(String jsonStr) {
		throw new RuntimeException("Not Support");
	}

	@Override
	public CustomFieldType matchFieldType() {
		throw new RuntimeException("Not Support");
	}

	@Override
	public CustomFieldTypeInterface<Object> instance() {
		throw new RuntimeException("Not Support");
	}


}
