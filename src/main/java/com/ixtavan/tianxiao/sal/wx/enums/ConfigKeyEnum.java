package com.ixtavan.tianxiao.sal.wx.enums;

/**
 * Keys of the online school's per-org settings (WxConfig); the code names no key yet.
 */
public enum ConfigKeyEnum {
}
