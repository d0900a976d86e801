/*
 * Declares TtsSms data access: a total filtered by Integer org, type, status and a String time
 * range, plus per-org counts over Dates.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TtsSms;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TtsSmsDao extends CommonDao<TtsSms> {

	Integer getTtsSmsTotal(Integer orgId, Integer type, Integer status, String startTime, String endTime);

	Map<Long, Integer> getOrgTtsSmsCount(Date startTime, Date endTime, List<Long> orgIds);

}
