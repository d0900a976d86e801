/*
 * Course detail returned to callers; every field is a boxed type or reference, so any of them may
 * be null.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CourseDetailResponseDto implements Serializable {
    private static final long serialVersionUID = -7629449936277936683L;
    private Integer star;

    private String place;

    private String teacher;

    private String plan;

    private Integer prior;

    private String courseName;

    private Long courseId;

    private String categoryName;

    private String courseUrl;

    private String courseImg;

    private Long courseNumber;
    
    /**
     * Suggestions come as a list of Integers, not text, and the list itself may be null like the
     * other fields.
     */
    private List<Integer> suggestions;
}
