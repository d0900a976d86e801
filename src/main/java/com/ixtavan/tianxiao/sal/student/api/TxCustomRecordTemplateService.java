/*
 * Declares listing, adding, editing, deleting, fetching and batch-sorting an organization's
 * custom-record templates. Every call is scoped by orgId, and single-template results come back as
 * TxCustomRecordTemplateDto.
 */
package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.sal.student.dto.TxCustomRecordTemplateDto;

import java.util.List;
import java.util.Map;

public interface TxCustomRecordTemplateService {

    List<TxCustomRecordTemplateDto> listTemplates(Long orgId, Integer status);

    TxCustomRecordTemplateDto addTemplate(Long orgId, String name, Integer sort);

    /**
     * Unlike addTemplate, this also takes an Integer status.
     */
    TxCustomRecordTemplateDto editTemplate(Long orgId, Long id, String name, Integer sort, Integer status);

    void deleteByTemplateId(Long orgId, Long templateId);

    /**
     * Has the same map shape as batchSetSort in TxCustomRecordKeyService.
     */
    void batchSetSort(Long orgId, Map<Long, Integer> sort);

    TxCustomRecordTemplateDto getTemplate(Long orgId, Long templateId);

}
