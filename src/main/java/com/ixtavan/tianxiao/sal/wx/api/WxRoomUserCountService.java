/*
 * Declares per-room user counts: save, overwrite by org and room, or add one for an app user.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxRoomUserCount;

public interface WxRoomUserCountService {

    void saveCurrentUserCount(WxRoomUserCount wxRoomUserCount);

    void updateCurrentUserCount(Long orgId, Long roomId, Long consumeCount);

    boolean addOneCurrentUserCount(Long orgId, Long roomId, Long appUserId);
}
