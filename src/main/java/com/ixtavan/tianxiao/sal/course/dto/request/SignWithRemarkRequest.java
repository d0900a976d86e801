package com.ixtavan.tianxiao.sal.course.dto.request;

import lombok.Data;

/**
 * Named by a CourseTeacherService/OrgLessonSignService method that no part calls; no caller reads or fills its fields.
 */
@Data
public class SignWithRemarkRequest {
}
