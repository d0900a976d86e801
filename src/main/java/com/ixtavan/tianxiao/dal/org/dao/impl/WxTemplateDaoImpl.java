/*
 * Spring repository for WxTemplate rows with no queries of its own; all access goes through the
 * inherited JdbcTemplateDaoSupport methods.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxTemplateDao;
import com.ixtavan.tianxiao.dal.org.po.WxTemplate;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class WxTemplateDaoImpl extends JdbcTemplateDaoSupport<WxTemplate> implements WxTemplateDao {

}
