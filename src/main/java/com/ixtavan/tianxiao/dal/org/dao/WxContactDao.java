/*
 * Adds to CommonDao a single contact-info lookup by orgId.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxContactInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxContactDao extends CommonDao<WxContactInfo> {

	public WxContactInfo getByOrgId(Long orgId);
}
