/*
 * Implements the by-mobile lookup by filtering on the mobile property with the shared SQL builder
 * and returning the unique match.
 */
package com.ixtavan.tianxiao.dal.wx.dao.impl;

import com.ixtavan.tianxiao.dal.wx.dao.WxMobileLastLoginDao;
import com.ixtavan.tianxiao.dal.wx.po.WxMobileLastLogin;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class WxMobileLastLoginDaoImpl extends JdbcTemplateDaoSupport<WxMobileLastLogin> implements WxMobileLastLoginDao {

	public WxMobileLastLoginDaoImpl() {
		super(WxMobileLastLogin.class);
	}

	@Override
	public WxMobileLastLogin getByMobile(String mobile) {
		// A null or empty mobile returns null without a query, but a whitespace-only value is
		// still queried because only emptiness is checked.
		if(StringUtils.isEmpty(mobile)){
			return null;
		}
		SingleSqlBuilder<WxMobileLastLogin> builder = createSqlBuilder();
		builder.eq("mobile", mobile);
		return uniqueResult(builder);
	}

}
