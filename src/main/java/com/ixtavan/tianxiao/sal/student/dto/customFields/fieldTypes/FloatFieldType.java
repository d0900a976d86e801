/*
 * Spring-managed handler for FLOAT custom fields whose single value is a Float; JSON conversion
 * delegates to the inherited toJson and fromJson.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import org.springframework.stereotype.Component;

@Component
public class FloatFieldType extends AbstractCustomFieldType<FloatFieldType>{
	
	private Float content;
	
	@Override
	public String objToJson(FloatFieldType obj) {
		return super.toJson(obj);
	}

	@Override
	public FloatFieldType jsonToObj(String jsonStr) {
		return super.fromJson(jsonStr);
	}

	@Override
	public CustomFieldType matchFieldType() {
		return CustomFieldType.FLOAT;
	}

	/**
	 * Returns a new object rather than this bean, so each value gets its own content.
	 */
	@Override
	public CustomFieldTypeInterface<FloatFieldType> instance() {
		return new FloatFieldType();
	}

	public Float getContent() {
		return content;
	}

	public void setContent(Float content) {
		this.content = content;
	}

	
	
	
	

}
