/*
 * Declares no fields; its content comes entirely from BaseDto.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.finance;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class SignupDataDto extends BaseDto {
    
}
