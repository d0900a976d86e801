/*
 * Lombok-generated data holder for a class count and sign count.
 */
package com.ixtavan.tianxiao.sal.course.dto;

import lombok.Data;

@Data
public class HeaderDto {
	private Integer classCount;
	private Integer signCount;
}
