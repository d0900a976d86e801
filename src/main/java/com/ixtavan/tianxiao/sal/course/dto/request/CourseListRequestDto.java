package com.ixtavan.tianxiao.sal.course.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * The query of an ERP course list (ErpCourseListService; no caller reads or fills its fields).
 */
@Data
public class CourseListRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
