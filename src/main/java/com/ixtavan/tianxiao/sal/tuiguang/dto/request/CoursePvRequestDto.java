/*
 * Carries the type and course number for a single course's page-view query, with Lombok-generated
 * accessors.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class CoursePvRequestDto implements Serializable {

    private static final long serialVersionUID = 5133761676206350198L;

    private int type;

    private long courseNumber;
}
