/*
 * Builds a flat view object that describes either one cascade account or the organization itself.
 * getInstance combines a credential (name, mobile, avatar) with its account (id, type, title).
 * getInstanceByOrgInfo fills the same fields from organization info and a role passed in by the
 * caller. Both factories use a fixed default avatar when none is given, and both derive the role
 * text from MsgUserRole.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserType;
import com.ixtavan.tianxiao.util.GenericsUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Data;

@Data
public class TxCascadeCredentialDto {
    
    private static final Logger log = LoggerFactory.getLogger(TxCascadeCredentialDto.class);
    
    private Integer userId;
    
    private String name;
    
    private String avatarUrl;
    
    private String initial;
    
    private Integer userRole;
    
    /**
     * Defaults to the ORG user type, and neither factory overwrites it.
     */
    private int userType = MsgUserType.ORG.getValue();
   
    private String userTypeString;
    
    private String roleName;
    
    private String campusName;
    
    private String mobile;
    
    private Integer cascadeId;
    
    private Integer credentialId;
    
    
    /**
     * Both arguments must be non-null. The account id is copied into both userId and cascadeId.
     */
    public static TxCascadeCredentialDto getInstance(TXCascadeCredential txCascadCredential,
            TXCascadeAccount txCascadeAccount) {
        TxCascadeCredentialDto txCascadeCredentialDto = new TxCascadeCredentialDto();
        txCascadeCredentialDto.setUserId(txCascadeAccount.getId());
        txCascadeCredentialDto.setCascadeId(txCascadeAccount.getId());
        // Only a null name falls back to the mobile number; an empty name is kept as it is.
        txCascadeCredentialDto.setName(txCascadCredential.getName() == null ? txCascadCredential.getMobile() : txCascadCredential.getName());
        int userType = txCascadeAccount.getAccountType();
        txCascadeCredentialDto.setUserRole(userType);
        // An account title, when present, overrides the label derived from the account type, so
        // userTypeString and roleName always hold the same text.
        txCascadeCredentialDto.setUserTypeString(GenericsUtils.isNullOrEmpty(txCascadeAccount.getTitle())? MsgUserRole.getByCode(userType).getDesc() : txCascadeAccount.getTitle());
        txCascadeCredentialDto.setRoleName(GenericsUtils.isNullOrEmpty(txCascadeAccount.getTitle())? MsgUserRole.getByCode(userType).getDesc() : txCascadeAccount.getTitle());
        txCascadeCredentialDto.setMobile(txCascadCredential.getMobile());
        String avatarUrl = null;
        avatarUrl = txCascadCredential.getAvatar();
        // isNotEmpty accepts a whitespace-only avatar as real, whereas the selection DTO uses
        // isNotBlank and would replace it with the default.
        if(StringUtils.isNotEmpty(avatarUrl)) {
          txCascadeCredentialDto.setAvatarUrl(avatarUrl);  
        } else {
          txCascadeCredentialDto.setAvatarUrl("https://images.example/21644918_xqjeiipb.png");
        }
        return txCascadeCredentialDto;
    }
    
    /**
     * @param role - 用户角色
     * @param orgInfo - 机构信息
     * @param orgNumber - 机构号
     * @param logo - 机构logo
     * @return {@link TxCascadeCredentialDto}
     */
    public static TxCascadeCredentialDto getInstanceByOrgInfo(Integer role, OrgInfo orgInfo,Integer orgNumber,String logo) {
        TxCascadeCredentialDto txCascadeCredentialDto = new TxCascadeCredentialDto();
        txCascadeCredentialDto.setUserId(orgNumber);
        // The cascade id is fixed at 0 here, while userId carries the organization number instead
        // of an account id.
        txCascadeCredentialDto.setCascadeId(0);
        // Null contacts become an empty string, so name is never null on this path.
        txCascadeCredentialDto.setName(orgInfo.getContacts() == null ? "" : orgInfo.getContacts());
        if(StringUtils.isNotEmpty(logo)) {
          txCascadeCredentialDto.setAvatarUrl(logo);
        } else {
          txCascadeCredentialDto.setAvatarUrl("https://images.example/21644918_xqjeiipb.png");
        }
        // The role comes straight from the caller, and MsgUserRole supplies both the type string
        // and the role name for it.
        txCascadeCredentialDto.setUserRole(role);
        txCascadeCredentialDto.setUserTypeString(MsgUserRole.getByCode(role).getDesc());
        txCascadeCredentialDto.setRoleName(MsgUserRole.getByCode(role).getDesc());
        // Only this factory sets campusName, from the organization's short name; getInstance
        // leaves it null.
        txCascadeCredentialDto.setCampusName(orgInfo.getShortName());
        return txCascadeCredentialDto;
    }
    
}
