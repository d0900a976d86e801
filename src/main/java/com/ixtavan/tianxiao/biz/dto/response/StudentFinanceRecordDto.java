/*
 * One entry of a student's finance record: operation text, target code and two amounts, a cascade
 * name, creation time, and a remark with attached storage items.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.signup.dto.SignupRefundStorageDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class StudentFinanceRecordDto extends BaseDto {
    private String opTypeStr;
    private String opInfo;
    /**
     * A numeric code, kept apart from the text label in opTypeStr.
     */
    private Integer opTo;
    private Double opMoney;
    private Double currentMoney;
    private String cascadeName;
    private Date createTime;
    private String remark;
    private List<SignupRefundStorageDto> remarkImages;
}
