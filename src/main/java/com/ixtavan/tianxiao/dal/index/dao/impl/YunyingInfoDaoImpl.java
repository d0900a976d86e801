/*
 * Binds YunyingInfoDao to the JdbcTemplateDaoSupport base, which supplies every operation; the
 * Repository annotation registers it as a Spring bean.
 */
package com.ixtavan.tianxiao.dal.index.dao.impl;

import com.ixtavan.tianxiao.dal.index.dao.YunyingInfoDao;
import com.ixtavan.tianxiao.dal.index.po.YunyingInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class YunyingInfoDaoImpl extends JdbcTemplateDaoSupport<YunyingInfo> implements YunyingInfoDao {
	
}
