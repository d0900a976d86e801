/*
 * Serializable request DTO with no fields, so Lombok @Data adds only equals, hashCode and
 * canEqual.
 */
package com.ixtavan.tianxiao.sal.student.dto.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class AddStudentInfoRequestDto implements Serializable {

	private static final long serialVersionUID = 519620865193867927L;

	@Override
	public String toString() {
		// Fixed text, since there are no fields to print.
		return "AddStudentInfoRequestDto()";
	}

}
