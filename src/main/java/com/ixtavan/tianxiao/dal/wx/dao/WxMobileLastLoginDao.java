/*
 * Declares the by-mobile lookup of WxMobileLastLogin records on top of the common DAO operations.
 */
package com.ixtavan.tianxiao.dal.wx.dao;

import com.ixtavan.tianxiao.dal.wx.po.WxMobileLastLogin;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxMobileLastLoginDao extends CommonDao<WxMobileLastLogin>{
	WxMobileLastLogin getByMobile(String mobile);
}
