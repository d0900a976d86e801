/*
 * Binds AppConfigDao to the JdbcTemplateDaoSupport base, which supplies every operation; the
 * Repository annotation registers it as a Spring bean.
 */
package com.ixtavan.tianxiao.dal.index.dao.impl;

import com.ixtavan.tianxiao.dal.index.dao.AppConfigDao;
import com.ixtavan.tianxiao.dal.index.po.AppConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class AppConfigDaoImpl extends JdbcTemplateDaoSupport<AppConfig> implements AppConfigDao {
	
}
