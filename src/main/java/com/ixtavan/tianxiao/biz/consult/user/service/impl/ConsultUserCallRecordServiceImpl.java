package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import com.ixtavan.tianxiao.biz.consult.dto.response.ConsultCallRecordDto;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserCallRecordService;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.dal.callservice.dao.ConsultCallRecordDao;
import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The call records of clues (tx_consult_call_record): a call's record is stored when the call is reported, and a
 * clue's calls are listed newest first.
 */
@Service
public class ConsultUserCallRecordServiceImpl implements ConsultUserCallRecordService {

    @Autowired
    private ConsultCallRecordDao consultCallRecordDao;

    @Autowired
    private ConsultUserService consultUserService;

    /** The clue's calls made between the two times (epoch milliseconds; a null bound is open). */
    @Override
    public List<ConsultCallRecordDto> listConsultCallRecord(Long orgId, Long consultUserId, Long startTime, Long endTime) {
        List<ConsultCallRecordDto> result = new ArrayList<>();
        for (ConsultCallRecordDto dto : consultUserService.listConsultCallRecord(orgId, null, null, consultUserId)) {
            if ((startTime == null || dto.getCreateTime() >= startTime)
                    && (endTime == null || dto.getCreateTime() <= endTime)) {
                result.add(dto);
            }
        }
        return result;
    }

    /** A record with an id is updated; one without is stored as new. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdate(ConsultCallRecord callRecord) {
        Date now = new Date();
        callRecord.setUpdateTime(now);
        if (callRecord.getId() != null && callRecord.getId() > 0) {
            consultCallRecordDao.update(callRecord);
        } else {
            if (callRecord.getCreateTime() == null) {
                callRecord.setCreateTime(now);
            }
            consultCallRecordDao.save(callRecord);
        }
    }
}
