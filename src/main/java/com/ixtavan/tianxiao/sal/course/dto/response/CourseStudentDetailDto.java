package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A student in one class: the class, the student, the consume rule, kexiao figures and lessons.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CourseStudentDetailDto extends KexiaoStatisticsSuper {
    private String studentName;
    private String mobile;
    private String avatarUrl;
    private String courseName;
    private String courseUrl;
    private Integer courseType;
    private Integer chargeUnit;
    private Integer finishStatus;
    /** Course status of the student (StudentCourseStatus code). */
    private Integer status;
    private Integer consumeRule;
    private String consumeRuleStr;
    private List<ClassLessonInfoDto> lessons;
}
