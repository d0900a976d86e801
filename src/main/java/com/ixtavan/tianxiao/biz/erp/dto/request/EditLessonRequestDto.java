/*
 * Carries a lesson edit request and turns the day plus HH:mm start and end strings into Date
 * values through a lazily built LessonTime. The hand-written Date getters replace Lombok's for
 * startTime and endTime, so their setters take strings while their getters return dates.
 * validate() relies on these getters.
 */
package com.ixtavan.tianxiao.biz.erp.dto.request;

import com.ixtavan.tianxiao.biz.erp.dto.LessonTime;
import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.util.date.TimeStamp;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@ToString(doNotUseGetters = true)
@EqualsAndHashCode(doNotUseGetters = true)
public class EditLessonRequestDto {

    private Long lessonId;
    private String lessonName;
    private Long lessonDay;//年,月,日，不需要时分秒，取0
    private String startTime;//开始时间HH:mm
    private String endTime;
    private Long teacherId;
    private Long roomId;
    private String studentIds;//json数组
    private LessonTime lessonTime;

    public Date getStartTime() {
        return initLessonTime().getStartTime();
    }

    public Date getEndTime() {
        return initLessonTime().getEndTime();
    }

    /**
     * Builds the LessonTime once and caches it in the field, so later changes to lessonDay,
     * startTime or endTime no longer affect the returned times. A null or non-positive day, a day
     * after the maximum calendar constant, or a blank start or end string each throws
     * IllegalArgumentException.
     */
    private LessonTime initLessonTime() {
        if (lessonTime == null) {
            if (lessonDay == null || lessonDay <= 0) {
                throw new IllegalArgumentException("课节的所在日期不正确");
            }
            Date date = new Date(lessonDay);
            if (date.after(TianXiaoConstant.MAX_TIMESTAMP_CALEN.getTime())) {
                throw new IllegalArgumentException("课节的所在日期请不要超过2037年1月1日");
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (StringUtils.isBlank(startTime)) {
                throw new IllegalArgumentException("课节开始时间不能为空,格式为HH:mm");
            }
            if (StringUtils.isBlank(endTime)) {
                throw new IllegalArgumentException("课节结束时间不能为空,格式为HH:mm");
            }
            lessonTime = new LessonTime(cal, TimeStamp.parse(startTime), TimeStamp.parse(endTime));
        }
        return lessonTime;
    }

    /**
     * Parses the JSON array text again on each call, e.g. "[3,5]" gives [3, 5]. Blank text gives
     * an empty list, and unparsable text becomes IllegalArgumentException.
     */
    public Collection<Long> getStudentIds() {
        if (StringUtils.isBlank(studentIds)) {
            return Collections.<Long>emptyList();
        }
        try {
            return JacksonUtil.str2List(studentIds, Long.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("学生ID数组参数格式不正确");
        }
    }

    /**
     * The lesson ID is checked first, and getStartTime may throw on its own while building the
     * times. Equal start and end fail because before is strict, and a name of 21 or more
     * characters fails.
     */
    public void validate() {
        Preconditions.checkArgument(getLessonId() != null && getLessonId() > 0, "课节ID不正确");
        Preconditions.checkArgument(getStartTime().before(getEndTime()), "课节结束时间不能早于开始时间");
        Preconditions.checkArgument(getLessonName() != null && getLessonName().length() < 21, "课节名称为空或长度超过20");
    }

}
