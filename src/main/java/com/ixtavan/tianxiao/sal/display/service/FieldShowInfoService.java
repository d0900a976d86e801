/*
 * Contract for managing, per organization and data processing type, which fields are shown:
 * reading and writing the display configuration, building header options, and the lifecycle of a
 * custom field through add, pause, enable and delete.
 */
package com.ixtavan.tianxiao.sal.display.service;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.field.FieldOption;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FieldShowInfoService {

    public Map<String, Object> getShowConfig(Long orgId, DataProcType dataProcType);

    /**
     * Takes a version alongside the chosen field ids, which are passed as one string.
     */
    public void setShowConfig(Long orgId, DataProcType dataProcType, Long version, String fieldShowIds);

    public List<FieldOption> getHeader(Long orgId, DataProcType dataProcType, Set<String> customFieldIds);

    public void addCustomField(Long orgId, DataProcType dataProcType, Long customFieldId);

    public void pauseCustomField(Long orgId, DataProcType dataProcType, Long customFieldId);

    public void enableCustomField(Long orgId, DataProcType dataProcType, Long customFieldId);

    public void deleteCustomField(Long orgId, DataProcType dataProcType, Long customFieldId);

    public void modCustomShowName(Long orgId, DataProcType dataProcType, Long customFieldId);
}
