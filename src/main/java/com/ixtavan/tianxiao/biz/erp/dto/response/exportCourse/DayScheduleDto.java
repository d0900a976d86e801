/*
 * Builds the seven day entries of one week for a schedule export. Each entry has a Chinese weekday
 * label, an MM.dd date, a header combining the two, and an empty lesson list for callers to fill.
 * getWeekList finds the Monday of the given epoch-millisecond time and steps forward one day at a
 * time; main prints one week and a date-range file name.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse;

import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import lombok.Data;

@Data
public class DayScheduleDto {

	private String week;
	private String date;
	private String header;
	private int lessonCount;
	private List<LessonScheduleDto> lessons;
	
	/**
	 * 获取给定时间所在周（周一至周日）的日期列表
	 * @param time 
	 * @return List<DayScheduleDto>   
	 */
	public static List<DayScheduleDto> getWeekList(Long time){
		List<DayScheduleDto> list = new ArrayList<DayScheduleDto>();
		// Joda's ISO weeks have Monday as the minimum day-of-week, so a Wednesday input yields the
		// Monday two days before it, as a midnight Date.
		Date monday = new LocalDate(time).dayOfWeek().withMinimumValue().toDate();
		int index = 0;
		// Index runs 0 through 6 as the day offset from Monday, giving Monday to Sunday.
		do{
			Date temp = DateUtil.getDiffDateTime(monday, index);
			String weekDay = DateUtil.getChineseWeekDay(temp);
			DayScheduleDto dto = new DayScheduleDto();
			dto.setWeek("周" + weekDay);
			dto.setDate(DateUtil.getStrByDateFormate(temp, "MM.dd"));
			// The header reads as "week (date)", built from the two fields just set.
			dto.setHeader(dto.getWeek()+ " (" + dto.getDate() + ")");
			List<LessonScheduleDto> lessonList = new ArrayList<LessonScheduleDto>();
			dto.setLessons(lessonList);
			list.add(dto);
		}while(++index<7);
		return list;
	}
	
	public static void main(String[] args) {
		Date today = new Date();
		List<DayScheduleDto> list = getWeekList(today.getTime());
		for (DayScheduleDto dto : list) {
			System.out.println(dto);
		}
		// Uses the first and last day's MM.dd to name a range file.
		String fileName=list.get(0).getDate()+" ~ "+list.get(list.size()-1).getDate()+"课表.xlsx";
		System.out.println(fileName);
	}
}
