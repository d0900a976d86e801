/*
 * Student details extended with custom-field values and the sections used to group them; values
 * are collected one by one through addField.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields;

import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldSections;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * @description: 学生管理自定义字段
 */
@Data
public class StudentCustomFieldResponse extends StudentInfoDto{
	
	private static final long serialVersionUID = 1L;
	private List<CustomFieldSection> sections;
	private List<CustomFieldDto> fields = new ArrayList<>();
	
	public void addField(CustomFieldDto cField) {
		this.fields.add(cField);
	}
	/**
	 * Must run before sections is read, since sections stays null until then.
	 */
	public void initSecetions() {
		List<CustomFieldSection> sections = CustomFieldSections.listAllSections();
		this.sections = sections;
		
	}
}
