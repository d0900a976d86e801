package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import lombok.Data;

/**
 * The owner of a clue: an account of the org (cascade id 0 is the org's own account) and its account type.
 */
@Data
public class OwnerDto {
    private Integer cascadeId;
    private String name;
    private Integer userType;
}
