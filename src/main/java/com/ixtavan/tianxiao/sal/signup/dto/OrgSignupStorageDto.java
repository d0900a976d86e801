package com.ixtavan.tianxiao.sal.signup.dto;

import lombok.Data;

/**
 * A picture attached to a signup order (yunying.org_signup_storage).
 */
@Data
public class OrgSignupStorageDto {
    private Long id;
    private Long signupPurchaseId;
    private Long storageId;
}
