/*
 * Declares OrgPushCallInfo reads beyond the generic CommonDao operations: a batch keyed by a
 * minimum id, a time and a row limit, and paging keyed by a minimum id.
 */
package com.ixtavan.tianxiao.dal.callservice.dao;

import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface OrgPushCallInfoDao extends CommonDao<OrgPushCallInfo>{

	List<OrgPushCallInfo> getCallInfoByMinId(Long minId, Date time, int limit);

	List<OrgPushCallInfo> page(Long minId, PageDto pageDto);
	
}
