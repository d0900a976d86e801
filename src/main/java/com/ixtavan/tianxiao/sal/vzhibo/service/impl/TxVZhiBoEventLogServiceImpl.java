/*
 * Writes rows to the live-lesson event log through TxVZhiBoEventLogDao in three ways: a single
 * event tied to its lesson, a batch of ready-made rows, and a mark that carries a flag. Only
 * saveEvent reads the lesson table, to take the org id from the lesson, while the other two write
 * what they are given. Each path sets createTime, and the batch path sets it only where it is
 * missing.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoEventLogDao;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoEventLog;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoEventType;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoUserType;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoEventLogService;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** The event log of the live lessons (tx_vzhibo_event_log): who entered or left a lesson, and marks. */
@Service
public class TxVZhiBoEventLogServiceImpl implements TxVZhiBoEventLogService {

    @Autowired
    private TxVZhiBoEventLogDao txVZhiBoEventLogDao;
    @Autowired
    private TxVZhiBoLessonDao txVZhiBoLessonDao;

    /**
     * Logs an event of a user in a lesson; the org is the lesson's.
     */
    @Override
    public void saveEvent(final int lessonId, final int userId, final TxVZhiBoUserType userType,
                          final TxVZhiBoEventType eventType) {
        // A missing lesson does not stop the log: the row is saved with a null org id.
        TxVZhiBoLesson lesson = txVZhiBoLessonDao.getById((long) lessonId);
        TxVZhiBoEventLog eventLog = new TxVZhiBoEventLog();
        eventLog.setOrgId(lesson == null ? null : lesson.getOrgId());
        eventLog.setLessonId(lessonId);
        eventLog.setUserId(userId);
        // userType may be null and gives a null user type. eventType must be given, or getCode
        // throws NullPointerException.
        eventLog.setUserType(userType == null ? null : userType.getCode());
        eventLog.setEventType(eventType.getCode());
        eventLog.setCreateTime(new Date());
        txVZhiBoEventLogDao.save(eventLog);
    }

    @Override
    public void saveEvents(List<TxVZhiBoEventLog> eventLogList) {
        // A null or empty list returns without calling the DAO.
        if (CollectionUtils.isEmpty(eventLogList)) {
            return;
        }
        Date now = new Date();
        // Only missing times are filled, so rows the caller has already timed keep their time, and
        // every filled row shares one instant.
        for (TxVZhiBoEventLog eventLog : eventLogList) {
            if (eventLog.getCreateTime() == null) {
                eventLog.setCreateTime(now);
            }
        }
        txVZhiBoEventLogDao.saveAll(eventLogList);
    }

    /** Logs a MARK event carrying the flag; org and lesson may be null. */
    @Override
    public void markEvent(Integer orgId, Integer lessonId, Integer userId, String flag) {
        TxVZhiBoEventLog eventLog = new TxVZhiBoEventLog();
        eventLog.setOrgId(orgId);
        eventLog.setLessonId(lessonId);
        eventLog.setUserId(userId);
        // No user type is set here, unlike saveEvent.
        eventLog.setEventType(TxVZhiBoEventType.MARK.getCode());
        eventLog.setFlag(flag);
        eventLog.setCreateTime(new Date());
        txVZhiBoEventLogDao.save(eventLog);
    }
}
