/*
 * Per-org room user counts: a list for one org whose boolean picks a locking read, and an
 * increment by org and room.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxRoomUserCount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface WxRoomUserCountDao extends CommonDao<WxRoomUserCount> {
    List<WxRoomUserCount> queryByOrgIdForUpdate(Long orgId, boolean withLock);

    int addOneByOrgIdAndRoomId(Long orgId, Long roomId);
}
