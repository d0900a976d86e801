package com.ixtavan.tianxiao.dal.push.dao.impl;

import com.ixtavan.tianxiao.dal.push.dao.MsgPulledRecordDao;
import com.ixtavan.tianxiao.dal.push.po.MsgPulledRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The message cursor of an org user (org number), cascade account and device.
 */
@Repository
public class MsgPulledRecordDaoImpl extends JdbcTemplateDaoSupport<MsgPulledRecord> implements MsgPulledRecordDao {

    public MsgPulledRecordDaoImpl() {
        super(MsgPulledRecord.class);
    }

    @Override
    public void insertPulledRecord(MsgPulledRecord record) {
        save(record);
    }

    /** The cursor of the user, cascade account and device, or null. */
    @Override
    public MsgPulledRecord selectPulledRecordByUserId(long userId, Integer cascadeId, String deviceId) {
        SingleSqlBuilder<MsgPulledRecord> builder = createSqlBuilder();
        builder.eq("userId", userId);
        builder.eq("cascadeId", cascadeId);
        builder.eq("deviceId", deviceId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** Moves the cursor of the user, cascade account and device to msgId. */
    @Override
    public void updatePulledRecord(long userId, Integer cascadeId, String deviceId, long msgId) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("cascadeId", cascadeId);
        param.put("deviceId", deviceId);
        param.put("msgId", msgId);
        param.put("now", new Date());
        getNamedJdbcTemplate().update("UPDATE yunying.tx_msg_pulled_record SET msg_id = :msgId, update_time = :now"
                + " WHERE user_id = :userId AND cascade_id = :cascadeId AND device_id = :deviceId", param);
    }
}
