/*
 * Response holding two Integer counts and a list of class lesson details, with accessors generated
 * by Lombok's @Data.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.sal.course.dto.OrgClassLessonDto;

import lombok.Data;

import java.util.List;

@Data
public class OrgClassLessonResponse {

    /**
     * Boxed Integers, so an unset count stays null rather than zero.
     */
    private Integer planCount;
    private Integer hasPlanCount;

    private List<OrgClassLessonDto> classDetail;
}
