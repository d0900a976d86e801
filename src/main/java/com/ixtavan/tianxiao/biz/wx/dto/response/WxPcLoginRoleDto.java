/*
 * Holds one login role entry for the WeChat PC login list and builds its jump token by turning the
 * nested auth record into JSON with Gson and encoding it with EncryptUtils. The static method
 * decodes such a token and parses the JSON back into an auth record.
 */
package com.ixtavan.tianxiao.biz.wx.dto.response;

import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.util.encrypt.EncryptUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class WxPcLoginRoleDto {
    private String orgName;
    private Integer roleType;
    private String roleTypeName;
    private Integer lastLogin;
    private String campusLogoUrl;

    private String wxPcJumpToken;
    /**
     * Jackson leaves this field out of its output, so serialized responses carry only the token.
     */
    @JsonIgnore
    private WxPcAuth wxPcAuth;

    public void createWxPcJumpToken() {
        // Fails with IllegalArgumentException unless wxPcAuth was set first.
        Preconditions.checkArgument(null != this.wxPcAuth, "null != wxPcAuth!");
        String jsonString = new Gson().toJson(this.wxPcAuth);
        this.wxPcJumpToken = EncryptUtils.base64EncodeStrWithFactor(jsonString);
    }

    public static WxPcAuth makeWxPcAuthFromToken(String wxPcJumpToken) {
        // The check runs outside the try, so a null or empty token raises
        // IllegalArgumentException, not BussinessException.
        Preconditions.checkArgument(StringUtils.isNotEmpty(wxPcJumpToken), "wxPcJumpToken is empty!");
        try {
            String jsonString = EncryptUtils.strDecode(wxPcJumpToken);
            return new Gson().fromJson(jsonString, WxPcAuth.class);
        } catch (Exception e) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "token解析失败:" + e.getMessage());
        }
    }

    @Data
    @AllArgsConstructor
    public static class WxPcAuth {
        private Integer orgId;
        private Integer cascadeId;
        private String mobile;
        private String uuid;
    }

}
