/*
 * Holds a lesson list, which starts empty rather than null, plus course type, first and last
 * lesson start times, and a new lesson id.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class ListLessonResponseDto {
	
	private List<LessonResponseDto> list = Lists.newArrayList();
	
	private Integer courseType;
	
	private Date firstLessonStartTime;
	
	private Date lastLessonStartTime;
	/**
	 * 新建的课程Id
	 */
	private Long newLessonId;
	
	
}
