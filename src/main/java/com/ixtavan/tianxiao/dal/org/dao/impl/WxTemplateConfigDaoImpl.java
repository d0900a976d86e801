/*
 * Spring repository for WxTemplateConfig rows with no queries of its own; it relies only on the
 * inherited JdbcTemplateDaoSupport methods.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxTemplateConfigDao;
import com.ixtavan.tianxiao.dal.org.po.WxTemplateConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class WxTemplateConfigDaoImpl extends JdbcTemplateDaoSupport<WxTemplateConfig> implements WxTemplateConfigDao {

}
