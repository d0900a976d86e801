/*
 * Empty class with no fields or methods, and not Serializable.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

public class StudentBasicInfoDto {
	
}
