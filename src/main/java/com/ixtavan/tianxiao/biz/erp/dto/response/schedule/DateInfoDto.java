/*
 * Describes one calendar day of a schedule, deriving the weekday and a today flag from the date
 * string passed to the constructor.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class DateInfoDto {

	private Integer weekDay;
	private String date;
	private Boolean isToday;
	
	public DateInfoDto(String date){
		this.date=date;
		Date day=DateUtil.getDateByStr(date);
		this.weekDay=DateUtil.getWeekDay(day);
		// Plain string equality, so the date must be in yyyy-MM-dd form to ever match today.
		this.isToday=date.equals(DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"));
	}
	
	
}
