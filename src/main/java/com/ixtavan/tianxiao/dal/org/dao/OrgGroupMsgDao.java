/*
 * Organization group messages: a paged listing for one org, and, over a date range and list of org
 * ids, per-org message totals and per-org message lists keyed by org id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsg;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgGroupMsgDao extends CommonDao<OrgGroupMsg> {

	List<OrgGroupMsg> getByOrgId(Long orgId, PageDto pageDto, String... fields);

	Map<Long, Integer> getOrgGroupMsgTotal(Date startTime, Date endTime, List<Long> orgIds);

	Map<Long, List<OrgGroupMsg>> getOrgGroupMsgMap(Date startTime, Date endTime, List<Long> orgIds);
}
