/*
 * Declares a login role list lookup, jump-token cache creation and check, and password check and
 * change. Two methods take encryptMobile and three take mobile.
 */
package com.ixtavan.tianxiao.biz.wx.service;

import com.ixtavan.tianxiao.biz.wx.dto.response.WxPcLoginRoleDto;

import java.util.List;

public interface WxPcLoginRoleService {

    public List<WxPcLoginRoleDto> getWxPcLoginRoleList(String encryptMobile);

    public boolean createJumpTokenCache(String mobile, String uuid);

    public boolean validateJumpToken(String mobile, String uuid);

    public boolean validatePassword(String encryptMobile, String password);

    public boolean changePassword(String mobile, String password);

}
