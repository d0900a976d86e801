/*
 * Group message receivers: lookups of one or all receivers in an org's group, and receiver counts
 * filtered by the received flag, returned as maps from a Long id to a count, grouped per group,
 * per org over a date range, or per message.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsgReceiver;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgGroupMsgReceiverDao extends CommonDao<OrgGroupMsgReceiver> {

	OrgGroupMsgReceiver queryReceiver(Long orgId, Long groupId, Long receiverId, String... fields);

	List<OrgGroupMsgReceiver> queryReceivers(Long orgId, Long groupId, String... fields);

	Map<Long, Integer> queryRecievedCountMap(Long orgId, Boolean received, Collection<Long> groupIds);

	Map<Long, Integer> getMsgReceiverTotal(Boolean received, Date startTime, Date endTime, List<Long> orgIds);
	
	Map<Long, Integer> getMsgReceiverTotalByMsgId(Boolean received, List<Long> groupIds);

}
