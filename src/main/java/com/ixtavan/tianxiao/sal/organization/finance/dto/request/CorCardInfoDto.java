/*
 * Holds corporate bank card fields as plain strings; the snake_case names make Lombok generate
 * getters such as getOwner_name.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class CorCardInfoDto extends BaseDto {
    private String owner_name;//机构担保人
    private String bank_name;//开户行名称
    private String unique_id;
    private String bank_no;
    private String region;
    private String open_location;//开户行省、市、区
}
