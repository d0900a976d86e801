/*
 * Declares custom-record operations scoped by orgId: reading one by template and comment, getting
 * an empty one, and saving a new one.
 */
package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.sal.student.dto.TxCustomRecordDto;

public interface TxCustomRecordService {
    TxCustomRecordDto getRecord(Long orgId, Long templateId, Long commentId);

    /**
     * Takes no commentId, unlike getRecord.
     */
    TxCustomRecordDto getEmptyRecord(Long orgId, Long templateId);

    /**
     * Unlike getRecord and getEmptyRecord, takes no templateId.
     */
    void saveNewRecord(Long orgId, Long commentId, TxCustomRecordDto recordDto);
}
