/*
 * Holds the two numbers a two-way call connects; Lombok generates the accessors.
 */
package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

@Data
public class BidirectionalCallDto {
    
	/**
	 * 号码池号码
	 */
	private String fromNumber;
	
	/**
	 * 客户号码
	 */
	private String customerNumber;

}
