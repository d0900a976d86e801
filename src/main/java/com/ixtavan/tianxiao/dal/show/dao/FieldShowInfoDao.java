/*
 * Declares lookups of FieldShowInfo records, mostly by organization id and an int show type, on
 * top of the generic CommonDao operations; callers see only these signatures.
 */
package com.ixtavan.tianxiao.dal.show.dao;

import com.ixtavan.tianxiao.dal.show.po.FieldShowInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface FieldShowInfoDao extends CommonDao<FieldShowInfo> {

	List<FieldShowInfo> getOrgFieldShow(final Long orgId, int showType, int showStatus, Collection<Integer> fieldIds);

	boolean hasInit(Long orgId, int showType, int lockType);

	boolean consistencyCheck(Long orgId, int showType, Date startTime);

	Long getLastLockInfo(Long orgId, int showType);

	FieldShowInfo getByCustomId(Long orgId, int showType, Long customId, String... fields);

	FieldShowInfo getShowBehind(Long id, int showType, Long customId, String... fields);

}
