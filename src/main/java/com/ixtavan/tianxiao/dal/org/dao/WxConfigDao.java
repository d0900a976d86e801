/*
 * Adds to CommonDao one save of a map of string configuration entries for an org.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Map;

public interface WxConfigDao extends CommonDao<WxConfig> {
	public void save(Long orgId, Map<String,String> configMaps);
}
