package com.ixtavan.tianxiao.biz.erp.dto.response;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The days that have lessons: year to month to the days of that month.
 */
@Data
public class LessonCalendarResponse {

    private Map<Integer, Map<Integer, List<Integer>>> calendarMap;
}
