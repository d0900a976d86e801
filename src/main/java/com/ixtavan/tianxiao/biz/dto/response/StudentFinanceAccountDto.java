/*
 * Student account view pairing id, name and mobile with a balance; Lombok supplies accessors.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class StudentFinanceAccountDto extends BaseDto {
    private Long studentId;
    private String studentName;
    private String studentMobile;
    private Double banlance;
}
