/*
 * Request fields that toPo copies onto a new Permission entity, with the access kind fixed to the
 * PC authorization constant.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority;

import com.ixtavan.tianxiao.dal.pcAuthority.constant.PAccessType;
import com.ixtavan.tianxiao.dal.pcAuthority.po.Permission;

import lombok.Data;

@Data
public class PermissionRequest {
    private Long applicationMenuId;
    private Integer type;
    private Long pValue;
    private Integer pMasterType;

    public Permission toPo(){
        Permission po = new Permission();
        po.setPMaster(pMasterType);
        po.setPValue(pValue);
        // The request does not supply the access kind; every converted permission gets
        // PAccessType.PC_AUTH's desc, and the menu id becomes its access value.
        po.setPAccess(PAccessType.PC_AUTH.desc);
        po.setPAccessValue(applicationMenuId);
        po.setPOperation(type);
        return po;
    }
}
