/*
 * Carries one lesson's attendance counts and times for a teacher view, and derives display strings
 * from them: a lesson-number label from index, a start-end time range, and a sign rate percentage.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import lombok.Data;

@Data
public class OrgTeacherLessonInfoDto {
    private Long lessonId;
    private Long courseId;
    private String name;
    private String roomName;
    private int freeLessonCount;
    private int studentCount;
    private int signCount;
    private int leaveCount;
    private int absentCount;
    private int unsignCount;
    
    private Date startTime;
    private Date endTime;
    private Integer index;
    private int minutes;
    
    private static String LESSON_NUMBER_FORMAT = "第%d节";
    
    /**
     * Puts index into the lesson-number pattern; a null index prints as "null".
     */
    public String getLessonNumberInfo(){
        return String.format(LESSON_NUMBER_FORMAT, index);
    }
    
    /**
     * Both times are required; a missing one throws IllegalArgumentException before any
     * formatting. The result is start and end joined by a hyphen.
     */
    public String getLessonTime(){
        Preconditions.checkArgument(startTime != null,"lesson start time can not be null");
        Preconditions.checkArgument(endTime != null,"lesson end time can not be null");
        String startTimeStr = TianXiaoConstant.TIME_MINUTE_FORMAT.format(startTime);
        String endTimeStr = TianXiaoConstant.TIME_MINUTE_FORMAT.format(endTime);
        return startTimeStr + "-" +endTimeStr;
    }
    
    /**
     * Counts every student who is not unsigned as signed, kept to two decimals rounded half up;
     * e.g. 20 students with 3 unsigned gives 1700/20 = "85.00%". The zero check avoids dividing by
     * zero.
     */
    public String getSignRate(){
        if (studentCount == 0){
            return "0%";
        }
        String rate = new BigDecimal(studentCount - unsignCount).multiply(new BigDecimal(100)).divide(new BigDecimal(studentCount),2,RoundingMode.HALF_UP).toString();
        return rate+"%";
    }
}
