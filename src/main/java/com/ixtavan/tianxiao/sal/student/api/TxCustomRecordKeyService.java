/*
 * Declares management of an organization's custom-record keys: listing by status and key type,
 * adding, editing name and sort, deleting by id, and batch sort updates.
 */
package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.sal.student.dto.TxCustomRecordKeyDto;

import java.util.List;
import java.util.Map;

public interface TxCustomRecordKeyService {

    /**
     * status is a Long here, whereas TxCustomRecordTemplateService.listTemplates takes an Integer
     * status.
     */
    List<TxCustomRecordKeyDto> listKeys(Long orgId, Long status, Integer keyType);

    TxCustomRecordKeyDto addKey(Long orgId, Long status, String keyName);

    TxCustomRecordKeyDto editKey(Long orgId, Long keyId, String keyName, Integer sort);

    void deleteByKeyId(Long orgId, Long keyId);

    /**
     * Takes a map from Long to Integer.
     */
    void batchSetSort(Long orgId, Map<Long, Integer> sortMap);
}
