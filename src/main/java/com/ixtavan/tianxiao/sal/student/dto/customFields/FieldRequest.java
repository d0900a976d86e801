/*
 * Carries an incoming custom-field definition, with its options held as one string, and turns it
 * into a CustomField persistence object.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields;

import com.ixtavan.tianxiao.dal.roster.po.CustomField;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * @description: 自定义字段请求request
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class FieldRequest extends CustomFieldBase{
	private String optionList;
	
	public static CustomField getCustomField(FieldRequest fieldRequest) {
		CustomField customField = new CustomField();
		// Spring copies only properties whose names and types match on both classes.
		BeanUtils.copyProperties(fieldRequest, customField);
		return customField;
	}
}
