/*
 * Holds an import result: a completion flag and a count of successful rows.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.dto;

import lombok.Data;

@Data
public class ImportSuccessDto {
    private Boolean done;
    private Integer successedCount;
}
