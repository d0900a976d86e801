/*
 * Holds a homework's id, name and two times; Lombok generates accessors.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import java.util.Date;

import lombok.Data;

@Data
public class PublicHomewowkDto {
	private long id;
	private String name;
	private Date publicTime;
	private Date latestTime;
}
