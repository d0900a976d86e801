/*
 * Declares a service interface with no methods.
 */
package com.ixtavan.tianxiao.sal.wx.api;

public interface OrgHomeConfigService {

}
