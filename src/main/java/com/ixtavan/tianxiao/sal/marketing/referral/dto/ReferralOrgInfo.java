/*
 * Carries an organization's name, logo and QR code as three string fields.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ReferralOrgInfo {
    private String orgName;
    private String orgLogo;
    private String orgQrCode;

}
