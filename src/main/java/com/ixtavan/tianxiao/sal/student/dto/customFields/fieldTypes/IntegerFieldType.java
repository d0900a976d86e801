/*
 * Spring-managed handler for INTEGER custom fields, storing the value as a Long so whole numbers
 * beyond int range fit; JSON conversion delegates to the inherited helpers.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import org.springframework.stereotype.Component;

@Component
public class IntegerFieldType extends AbstractCustomFieldType<IntegerFieldType>{
	
	private Long content;
	
	@Override
	public String objToJson(IntegerFieldType obj) {
		return super.toJson(obj);
	}

	@Override
	public IntegerFieldType jsonToObj(String jsonStr) {
		return super.fromJson(jsonStr);
	}

	@Override
	public CustomFieldType matchFieldType() {
		return CustomFieldType.INTEGER;
	}

	/**
	 * Creates a new object on each call, so callers do not share the bean's content.
	 */
	@Override
	public CustomFieldTypeInterface<IntegerFieldType> instance() {
		return new IntegerFieldType();
	}

	public Long getContent() {
		return content;
	}

	public void setContent(Long content) {
		this.content = content;
	}
	

}
