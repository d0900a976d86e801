/*
 * Homepage payload with the unexpired and expired backlog lists and the page count of the expired
 * list; Lombok generates its accessors.
 */
package com.ixtavan.tianxiao.sal.organization.todo.dto;

import java.util.List;

import lombok.Data;

@Data
public class BackLogHomePageDto {
	private List<BackLogHomePageListDto> unexpired;
	private List<BackLogHomePageListDto> expired;
	private Integer expiredListPageNum;// 过期列表总页数
}
