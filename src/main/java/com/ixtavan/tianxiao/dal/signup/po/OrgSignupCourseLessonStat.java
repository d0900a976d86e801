/*
 * Lombok holder of per-signup-course lesson totals (duration, count, amount), with primitive
 * counters defaulting to 0.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import lombok.Data;

@Data
public class OrgSignupCourseLessonStat {
    
    private Long orgId;
    
    private Long signupCourseId;
    
    private Long userId;

    private Long stuLessonId;
    
    private int lessonDuration;
    
    private int lessonCount; // 课次
    
    private int amount;

}
