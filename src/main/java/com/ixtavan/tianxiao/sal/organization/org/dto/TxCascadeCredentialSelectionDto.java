/*
 * Builds a lighter entry for selection lists, either from a cascade credential plus its account or
 * from organization info. Role text comes from CampusAccountType labels rather than from the
 * message role enum, and the organization entry uses a cascadeId of 0.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class TxCascadeCredentialSelectionDto {
    private Integer cascadeId;
    
    private String name;
    
    private String avatarUrl;
    
    private String initial;
   
    private String userTypeStr;
    
    private String mobile;
    
    private String campusName;
    
    private String roleName;

    public static TxCascadeCredentialSelectionDto getInstance(TXCascadeCredential txCascadCredential,
            TXCascadeAccount txCascadeAccount) {
        TxCascadeCredentialSelectionDto txCascadeCredentialDto = new TxCascadeCredentialSelectionDto();
        txCascadeCredentialDto.setCascadeId(txCascadeAccount.getId());
        // The name falls back to the mobile number only when the credential name is null.
        txCascadeCredentialDto
                .setName(txCascadCredential.getName() == null ? txCascadCredential.getMobile() : txCascadCredential.getName());

        // isNotBlank also rejects whitespace-only avatars, so those get the default image.
        if(StringUtils.isNotBlank(txCascadCredential.getAvatar())) {
          txCascadeCredentialDto.setAvatarUrl(txCascadCredential.getAvatar());  
        } else {
          txCascadeCredentialDto.setAvatarUrl("https://images.example/21644918_xqjeiipb.png");
        }
        // Both the type string and the role name are the label for the account type, so they
        // always match; an account title is not consulted here.
        txCascadeCredentialDto.setUserTypeStr(CampusAccountType.getLabelByCode(txCascadeAccount.getAccountType()));
        txCascadeCredentialDto.setRoleName(CampusAccountType.getLabelByCode(txCascadeAccount.getAccountType()));
        return txCascadeCredentialDto;
    }
    
    /**
     * Uses the organization's display name and always the default avatar. The type is an account
     * type code supplied by the caller and looked up in CampusAccountType.
     */
    public static TxCascadeCredentialSelectionDto getInstanceByOrgInfo(Integer type, OrgInfo orgInfo) {
        TxCascadeCredentialSelectionDto txCascadeCredentialDto = new TxCascadeCredentialSelectionDto();
        txCascadeCredentialDto.setCascadeId(0);
        txCascadeCredentialDto.setName(orgInfo.getShowName());
        txCascadeCredentialDto.setAvatarUrl("https://images.example/21644918_xqjeiipb.png");
        txCascadeCredentialDto.setUserTypeStr(CampusAccountType.getLabelByCode(type));
        txCascadeCredentialDto.setRoleName(CampusAccountType.getLabelByCode(type));
        return txCascadeCredentialDto;
    }
}
