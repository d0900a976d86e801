/*
 * Plain Lombok @Data holder for one bank's name, code, logo, three pay fields and card details,
 * all kept as snake_case strings.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TxSuggestBankDto extends BaseDto {

    private String bank_name;
    private String bank_code;
    private String bank_logo;
    private String pay_fast;
    private String pay_day;
    private String pay_each;
    private String card_no;
    private String card_type;
    private String bank_no;

}
