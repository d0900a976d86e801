/*
 * Lombok data holder pairing a sign status code with its remark text.
 */
package com.ixtavan.tianxiao.sal.course.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SignStatusRemarkDto {
	
	private Integer signStatus;
	
	private String signRemark;

}
