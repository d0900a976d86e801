/*
 * Pairs a course's page-view count with a total count; both are boxed Integers and may be null.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class CoursePvResponseDto implements Serializable {

    private static final long serialVersionUID = 5316161951874339082L;

    private Integer pv;

    private Integer pvTotal;
}
