/*
 * Looks up dictionary values by key: builds an equality query on dictKey, runs it through the
 * inherited queryList, and takes the value from the result.
 */
package com.ixtavan.tianxiao.dal.commons.dao.impl;

import com.ixtavan.tianxiao.dal.commons.dao.CommonDictDao;
import com.ixtavan.tianxiao.dal.commons.po.CommonDict;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class CommonDictDaoImpl extends JdbcTemplateDaoSupport<CommonDict> implements CommonDictDao{

	@Override
	public String getValueByKey(String dictKey) {
		SingleSqlBuilder<CommonDict> sqlBuilder = createSqlBuilder();
		sqlBuilder.eq("dictKey", dictKey);
		List<CommonDict> dictList = queryList(sqlBuilder);
		// When several rows share a key, the first row returned wins, with no ordering set by the
		// query. An empty or null result gives null, so callers must handle a missing key.
		if(dictList!=null && dictList.size()>0){
			return dictList.get(0).getDictValue();
		}
		return null;
	}

}
