package com.ixtavan.tianxiao.dal.push.dao;

import com.ixtavan.tianxiao.dal.push.po.MsgPulledRecord;

/**
 * Pulled records are read and updated by the userId, cascadeId and deviceId triple.
 */
public interface MsgPulledRecordDao {
	void insertPulledRecord(MsgPulledRecord record);
	MsgPulledRecord selectPulledRecordByUserId(long userId, Integer cascadeId, String deviceId);
	void updatePulledRecord(long userId, Integer cascadeId, String deviceId, long msgId);
}
