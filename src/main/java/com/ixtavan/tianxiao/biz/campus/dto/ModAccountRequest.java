package com.ixtavan.tianxiao.biz.campus.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A change of a campus account: the staff account of cascadeId or a principal of campusNumber; code is the SMS
 * code when a principal's mobile changes.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ModAccountRequest extends AddAccountRequest {
    private Integer cascadeId;
    private String campusName;
    private String code;
    private Integer status;
}
