/*
 * Holds one student's id, name, mobile and Double balance; Lombok @Data generates accessors,
 * equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TxStudentFinanceAccountDto extends BaseDto {
    private Long studentId;//学生id
    private String studentName;//学生名字
    private String studentMobile;//学生电话
    private Double studentBalance;//学生余额
}
