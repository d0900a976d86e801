/*
 * Holds timetable query filters: teacher, room and course id lists, a course type, a conflict flag
 * and a time range.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class TimeTableRequestDto {
	private List<Long> teacherIds;
    private List<Long> roomIds;
    private List<Long> courseIds;
    private Integer courseType;
    private int isConflict;
    private Long startTime;
    private Long endTime;
}
