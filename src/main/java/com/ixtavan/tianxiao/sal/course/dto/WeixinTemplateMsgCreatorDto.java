/*
 * Carries the organization, student, course, lesson, teacher and sign-in details for one template
 * message, with Lombok generating the accessors.
 */
package com.ixtavan.tianxiao.sal.course.dto;

import lombok.Data;

@Data
public class WeixinTemplateMsgCreatorDto {

    private long orgId ;
    private long studentId ;
    private String studentName ;
    private String orgName ;
    private String courseName ;
    private String lessonName ;
    private String courseTime ;
    private String signRemark;
    private String teacherName ;
    private int signStatus;
    private int sendToStu ;        // 是否发给学生
    private String extention;  // 扩展信息
}
