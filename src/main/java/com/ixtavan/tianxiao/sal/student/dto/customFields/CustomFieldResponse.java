/*
 * Builds the outgoing custom-field DTO from either an incoming field request or a stored
 * CustomField. Shared properties are copied with Spring BeanUtils and a separately supplied option
 * list is attached; only the stored-field path sets isSystem.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields;

import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.sal.student.dto.customChoiceField.OptionDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * @description: 自定义字段输出response
 */
@Data
@EqualsAndHashCode(callSuper=false)
public class CustomFieldResponse extends CustomFieldBase {
	
	
	List<OptionDto> optionList;
	
	public static CustomFieldResponse getInstance(FieldRequest fieldRequest, List<OptionDto> optionDtoList) {
		CustomFieldResponse fieldResponse = new CustomFieldResponse();
		// optionList is skipped because the request holds it as a String while this class holds a
		// list; the caller's list is set just after.
		BeanUtils.copyProperties(fieldRequest, fieldResponse, new String[] {"optionList"});
		fieldResponse.setOptionList(optionDtoList);
		return fieldResponse;
	}
	
	public static CustomFieldResponse getInstanceByCustomField(CustomField cField, List<OptionDto> optionDtoList) {
		CustomFieldResponse fieldResponse = new CustomFieldResponse();
		BeanUtils.copyProperties(cField, fieldResponse, new String[] {"optionList"});
		fieldResponse.setOptionList(optionDtoList);
		
		// A systemFieldNum of -1 marks a user-added field; any other value, such as 3, counts as a
		// system field.
		if(cField.getSystemFieldNum() == -1){
            fieldResponse.setIsSystem(AddType.NOT_SYSTEM.getCode());
        }else{
            fieldResponse.setIsSystem(AddType.SYSTEM.getCode());
        }
		
		return fieldResponse;
	}
	
}
