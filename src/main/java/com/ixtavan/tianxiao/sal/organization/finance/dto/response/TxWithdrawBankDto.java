/*
 * Plain Lombok @Data holder for a bank card: card and bank numbers, bank name and icon URL, owner
 * name and mobile, card id, and card type as a code and a display name.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TxWithdrawBankDto extends BaseDto {

    private String card_no;
    private String bank_no;
    private String bank_name;
    private String owner_mobile;
    private String owner_name;
    private String card_type;
    private String card_type_name;
    private String card_id;
    private String bank_icon_url;

}
