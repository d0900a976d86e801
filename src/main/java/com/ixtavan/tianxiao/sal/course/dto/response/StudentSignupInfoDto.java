package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

import java.util.Date;

@Data
public class StudentSignupInfoDto {

    // 学生id
    private Long userId;
    // 学生姓名
    private String studentName;
    // 学生手机号
    private String mobile;
    // 课程id
    private Long courseId;
    // 班级id
    private Long classId;
    // 课程名称
    private String courseName;
    // 原价
    private Long originalPrice;
    // 班级规模
    private Integer maxStudent;
    // 频率
    private Integer freq;
    // 收费类型
    private Integer chargeType;
    // 已排课时
    private Integer arrangedLessonNum;
    // 已上课时
    private Integer finishedLessonNum;
    private Integer signupCourseId;
    // 报名时间
    private Date signupTime;
    // 实收金额
    private Long payPrice;
    // 后期退费
    private Long postRefundPrice;
    // 学费
    private Long studentPayPrice;
    // 尾款
    private Long remainingPay;
    // 已付课次
    private Integer paidLessonNum;
    // 补退费
    private Integer supplement;
    // 手工排课人员
    private Integer taskGen;
    // 插班时间
    private Date addTime;
    // 插班操作人
    private String operator;
    // 授课方式
    private Integer courseType;
}
