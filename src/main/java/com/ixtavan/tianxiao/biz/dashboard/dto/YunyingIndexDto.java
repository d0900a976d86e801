/*
 * One dashboard row: the id and name of a school or course group, with four money figures held as
 * longs.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto;

import lombok.Data;

@Data
public class YunyingIndexDto {
	long id;
	String name;
	long income;
	long cost;
	long profit;
	long ebitda;
}
