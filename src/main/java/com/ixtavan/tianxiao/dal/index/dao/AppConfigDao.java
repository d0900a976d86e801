/*
 * Data access for app configuration records, using only the inherited CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.index.dao;

import com.ixtavan.tianxiao.dal.index.po.AppConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface AppConfigDao extends CommonDao<AppConfig> {

}
