/*
 * Spring repository for WxBanner rows with no queries of its own; all access comes from the
 * generic JdbcTemplateDaoSupport methods.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxBannerDao;
import com.ixtavan.tianxiao.dal.org.po.WxBanner;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class WxBannerDaoImpl extends JdbcTemplateDaoSupport<WxBanner> implements WxBannerDao {

}
