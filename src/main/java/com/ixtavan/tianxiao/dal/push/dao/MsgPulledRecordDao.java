package com.ixtavan.tianxiao.dal.push.dao;

import com.ixtavan.tianxiao.dal.push.po.MsgPulledRecord;

/**
 * Pulled records are read and updated by the fromId, fromRole and fromTerminal triple.
 */
public interface MsgPulledRecordDao {
	void insertPulledRecord(MsgPulledRecord record);
	MsgPulledRecord selectPulledRecordByUserId(long fromId, Integer fromRole, String fromTerminal);
	void updatePulledRecord(long fromId, Integer fromRole, String fromTerminal, long startId);
}
