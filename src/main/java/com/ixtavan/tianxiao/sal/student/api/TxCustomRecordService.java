package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.sal.student.dto.TxCustomRecordDto;

public interface TxCustomRecordService {
    TxCustomRecordDto getRecord(Long orgId, Long studentId, Long keyId);

    /**
     * Takes no keyId, unlike getRecord.
     */
    TxCustomRecordDto getEmptyRecord(Long orgId, Long studentId);

    void saveNewRecord(Long orgId, Long studentId, TxCustomRecordDto recordDto);
}
