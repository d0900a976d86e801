/*
 * Groups one day's lessons with that day's DateInfoDto, keeping the lessons ordered by start time
 * from construction on.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class DayLessonInfoDto {

	private List<LessonResponseDto> lessons;
	private DateInfoDto dateInfo;
	
	public DayLessonInfoDto(List<LessonResponseDto> lessons,DateInfoDto dateInfo){
		this.lessons=lessons;
		this.dateInfo=dateInfo;
		// Sorts the caller's list in place, so the passed list is reordered too; it must be
		// non-null and mutable.
		Collections.sort(this.lessons, new Comparator<LessonResponseDto>(){

			@Override
			public int compare(LessonResponseDto o1, LessonResponseDto o2) {
				return o1.getLessonStartTime().compareTo(o2.getLessonStartTime());
			}
			
		});
	}
	
}
