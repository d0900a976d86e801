/*
 * Reads one OrgYearShareInfo by organization number. It builds an equality filter with the
 * inherited SQL builder, runs it as a list query and keeps only the first row.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.OrgYearShareInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.OrgYearShareInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class OrgYearShareInfoDaoImpl extends JdbcTemplateDaoSupport<OrgYearShareInfo> implements OrgYearShareInfoDao {

	private static final Logger logger = LoggerFactory.getLogger(OrgYearShareInfoDaoImpl.class);
	
	public OrgYearShareInfoDaoImpl() {
		super(OrgYearShareInfo.class);
	}

	@Override
	public OrgYearShareInfo selectOrgYearShareInfoByNumber(long orgNumber) {
		SingleSqlBuilder sqlBuilder=createSqlBuilder();
		// The key is the Java field name orgNumber, not the column name org_number.
		sqlBuilder.eq("orgNumber", orgNumber);
		List<OrgYearShareInfo> list=queryList(sqlBuilder);
		// A null or empty result gives null, so callers must check for it. If several rows share
		// the number, only the first is returned.
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}

}
