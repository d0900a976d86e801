/*
 * Account name paired with a cascade id, extending BaseDto; Lombok supplies the accessors, and the
 * two constructors create it empty or filled.
 */
package com.ixtavan.tianxiao.sal.organization.todo.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class BacklogAccountDto extends BaseDto {

	private String name;
	private Long cascadeId;

	public BacklogAccountDto() {
	}

	public BacklogAccountDto(String name, Long cascadeId) {
		this.name = name;
		this.cascadeId = cascadeId;
	}

}
