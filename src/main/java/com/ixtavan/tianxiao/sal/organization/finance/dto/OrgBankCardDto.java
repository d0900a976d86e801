package com.ixtavan.tianxiao.sal.organization.finance.dto;

import lombok.Data;

/**
 * A bank card to bind or verify, with the SMS code of the verification.
 */
@Data
public class OrgBankCardDto {
    private Long orgId;
    private String cardNo;
    private String bankCode;
    private String bankName;
    private String ownerName;
    private String idCard;
    private String mobile;
    private String smsCode;
}
