package com.ixtavan.tianxiao.sal.signup.dto.request;

import lombok.Data;

/**
 * 报名中转仓库请求dto
 */
@Data
public class OrgSignupStorageRequestDto {

    /**
     * 转入仓库备注
     */
    private String remark;
    /**
     * 转入仓库的课程id, 多个id或者'1,2,3'
     */
    private String storageIds;
    /**
     * 报名记录id
     */
    private String signupPurchaseId;
    /**
     * 删除的仓库id
     */
    private String delIds;

}
