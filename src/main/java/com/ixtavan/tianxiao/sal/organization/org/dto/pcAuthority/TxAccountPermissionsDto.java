/*
 * Groups an organization's account permissions into separate PC and app lists, each entry an
 * instance of the nested value type.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
public class TxAccountPermissionsDto {
    Integer orgID;
    Integer cascadeId;
    List<AccountPermissionDto> PCps;
    List<AccountPermissionDto> APPps;

    /**
     * The all-args constructor takes pId, pCode, pName, pType and deviceType in declaration order.
     */
    @Data
    @AllArgsConstructor
    public static class AccountPermissionDto{
        private Integer pId;

        private Long pCode;

        private String pName;

        private Integer pType;

        private Integer deviceType;
    }

}
