/*
 * Holds a lesson-conflict query made of a time slot, a teacher or room id, and paging. Callers
 * fill the string fields and then call validate, which parses both times into the Date fields and
 * rejects bad input by throwing a BussinessException with PARAM_ERROR.
 */
package com.ixtavan.tianxiao.sal.course.dto.request;

import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;

import java.text.ParseException;
import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;

@Data
public class LessonConflictCheckDto {

    private Long lessonId;
    private Long teacherId;
    private Long roomId;
    private String startTime;

    /**
     * Stays null until validate parses startTime; the same holds for endTimeDate and endTime.
     */
    private Date startTimeDate;
    private String endTime;

    private Date endTimeDate;

    /**
     * Paging defaults to the first page with 10 rows when the caller sends neither value.
     */
    private int pageNum = NumberUtils.INTEGER_ONE;
    private int pageSize = 10;

    public void validate() {
        if (StringUtils.isEmpty(startTime)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "需要传入课节开始时间");
        }
        try {
            // The pattern needs both the date and the hour and minute, so a date-only string fails
            // here and is reported as a bad start time.
            startTimeDate = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm");
        } catch (ParseException e) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "开始时间格式有误");
        }

        if (StringUtils.isEmpty(endTime)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "需要传入课节结束时间");
        }
        try {
            endTimeDate = DateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm");
        } catch (ParseException e) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "结束时间格式有误");
        }

        // Null and non-positive ids both count as absent, so at least one of the two must be a
        // positive id.
        if ((teacherId == null || teacherId <= 0) && (roomId == null || roomId <= 0)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "教室Id和老师Id最少需要传入一个");
        }

        // Page numbers start at 1, so zero fails here as well as negatives.
        if (pageNum <= 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "页数不能小于0");
        }
        if (pageSize <= 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "每页获取条数不能小于0");
        }
    }

}
