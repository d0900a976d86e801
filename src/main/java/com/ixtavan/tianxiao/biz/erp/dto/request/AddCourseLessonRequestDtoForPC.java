package com.ixtavan.tianxiao.biz.erp.dto.request;

import com.ixtavan.tianxiao.biz.erp.enums.RepeatUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Lessons to schedule for a course (PC form): like AddCourseLessonRequestDto, but the student ids come
 * as one comma-separated string and the repeat unit as its code.
 */
@Data
public class AddCourseLessonRequestDtoForPC {

    private Long courseId;
    private String lessonName;
    private String startTime;
    private String endTime;
    private Long roomId;
    private Long teacherId;
    private String studentIds;
    private Integer repeatUnit;
    private Integer repeatCount;
    private Integer repeatRange;
    private String weekDays;
    private String calendarDays;

    /** The unit of the code; no code means one lesson. */
    public RepeatUnit getRepeatUnit() {
        RepeatUnit unit = RepeatUnit.getByCode(repeatUnit);
        return unit == null ? RepeatUnit.NONE : unit;
    }

    public Collection<Long> getStudentIds() {
        List<Long> ids = new ArrayList<>();
        if (StringUtils.isNotBlank(studentIds)) {
            for (String id : studentIds.split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    ids.add(Long.valueOf(id.trim()));
                }
            }
        }
        return ids;
    }
}
