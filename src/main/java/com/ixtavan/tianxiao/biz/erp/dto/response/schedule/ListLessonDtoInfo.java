/*
 * Wraps a schedule response: per-day lesson groups plus course type and the first and last lesson
 * start times, with type, page_str and teacherSignin left for setters. The constructor orders the
 * days by date.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class ListLessonDtoInfo {

	private List<DayLessonInfoDto> list;
	private Integer courseType;
	private Date firstLessonStartTime;
	private Date lastLessonStartTime;
	private String type;
	private String page_str;
	
	private int teacherSignin;
	
	public ListLessonDtoInfo(List<DayLessonInfoDto> lessons,Integer courseType,Date firstLessonStartTime,Date lastLessonStartTime){
		this.firstLessonStartTime=firstLessonStartTime;
		this.lastLessonStartTime=lastLessonStartTime;
		this.list=lessons;
		this.courseType=courseType;
		
		// Dates are compared as strings, which is chronological only for fixed-width text such as
		// yyyy-MM-dd; the passed list itself is sorted in place.
		Collections.sort(this.list, new Comparator<DayLessonInfoDto>(){

			@Override
			public int compare(DayLessonInfoDto o1, DayLessonInfoDto o2) {
				return o1.getDateInfo().getDate().compareTo(o2.getDateInfo().getDate());
			}
			
		});
	}
	
}
