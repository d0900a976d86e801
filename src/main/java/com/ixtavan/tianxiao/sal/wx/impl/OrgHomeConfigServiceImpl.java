/*
 * Declares an OrgHomeConfigService implementation whose class body is empty.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.sal.wx.api.OrgHomeConfigService;

public class OrgHomeConfigServiceImpl implements OrgHomeConfigService {
}
