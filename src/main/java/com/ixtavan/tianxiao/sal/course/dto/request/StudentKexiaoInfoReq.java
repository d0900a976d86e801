/*
 * Carries a student's signed-up course, class, prices and lesson counts; valide checks only that
 * every field is non-null.
 */
package com.ixtavan.tianxiao.sal.course.dto.request;

import com.google.common.base.Preconditions;

import lombok.Data;

@Data
public class StudentKexiaoInfoReq {

    private Integer signupCourseId;
    private Long userId;
    private Long courseId;
    private Long classId;
    private Long payPrice;
    private Long studentPayPrice;
    private Integer paidLessonNum;
    private Integer supplement;
    private Integer taskGen;

    public void valide(){
        // Guava's checkArgument throws IllegalArgumentException, and the checks run in field
        // order, so only the first null field is named. Zero or negative values pass.
        Preconditions.checkArgument(null != signupCourseId, "signupCourseId error!");
        Preconditions.checkArgument(null != userId, "userId error!");
        Preconditions.checkArgument(null != courseId, "courseId error!");
        Preconditions.checkArgument(null != classId, "classId error!");
        Preconditions.checkArgument(null != payPrice, "payPrice error!");
        Preconditions.checkArgument(null != studentPayPrice, "studentPayPrice error!");
        Preconditions.checkArgument(null != paidLessonNum, "paidLessonNum error!");
        Preconditions.checkArgument(null != supplement, "supplement error!");
        Preconditions.checkArgument(null != taskGen, "taskGen error!");
    }
}
