/*
 * Declares data access for KexiaoChangeLog records on top of CommonDao, adding a time-window query
 * and a batch insert.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.KexiaoChangeLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface KexiaoChangeLogDao extends CommonDao<KexiaoChangeLog> {

  List<KexiaoChangeLog> selectByTime(Long orgId, Date beginTime, Date endTime, String... columns);

  void batchInsertChangeLogs(List<KexiaoChangeLog> logs);
}
