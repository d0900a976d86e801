/*
 * Enumerates business names, with addAttribute as the only constant.
 */
package com.ixtavan.tianxiao.connect.route.api.enums;

public enum CCBizName {
    addAttribute;
}
