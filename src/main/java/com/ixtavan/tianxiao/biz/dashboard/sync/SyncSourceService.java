/*
 * Contract for syncing consult sources, either on demand against a caller-supplied message id or
 * as a full pass.
 */
package com.ixtavan.tianxiao.biz.dashboard.sync;

import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;

public interface SyncSourceService {

	public void syncConsultSource(Long sysConsultMessageMaxId, MsgSyncType syncType);
	public void sync();

}
