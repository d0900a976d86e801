/*
 * Short reply for a class transfer, built by copying the purchase id and transfer type from an
 * OrgSingupInfoDto.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;

import lombok.Data;

@Data
public class TransferClassResponse extends BaseDto {
    private Long signupPurchaseId;
    private Integer transferType = 0;
    
    /**
     * The argument must be non-null, since its getters are called directly; transferType keeps its
     * 0 default only on instances made without build.
     */
    public static TransferClassResponse build(OrgSingupInfoDto orgSingupInfoDto) {
        TransferClassResponse result = new TransferClassResponse();
        result.setSignupPurchaseId(orgSingupInfoDto.getSignupPurchaseId());
        result.setTransferType(orgSingupInfoDto.getTransferType());
        return result;
    }
}
