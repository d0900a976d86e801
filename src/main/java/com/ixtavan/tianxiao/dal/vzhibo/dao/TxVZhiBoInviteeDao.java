/*
 * Data access contract for invitees that adds a lookup by scene and open id, and a per-scene
 * lookup by invite count.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoInvitee;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxVZhiBoInviteeDao extends CommonDao<TxVZhiBoInvitee> {

	TxVZhiBoInvitee getBySceneIdAndOpenId(Integer sceneId, String openId);

	TxVZhiBoInvitee getMaxInviteNumInviter(Integer sceneId);
}
