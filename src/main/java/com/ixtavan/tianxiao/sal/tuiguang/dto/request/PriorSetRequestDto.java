/*
 * Carries a course number and new prior value, but no type, unlike setCoursePrior's parameters.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class PriorSetRequestDto implements Serializable {

    private static final long serialVersionUID = -3036516911069596465L;

    private long courseNumber;

    private int prior;
}
