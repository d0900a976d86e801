/*
 * Binds CommonDao to WxBanner, declaring no methods of its own.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxBanner;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxBannerDao extends CommonDao<WxBanner> {

}
