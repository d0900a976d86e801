/*
 * Declares field display operations for one organization and one DataProcType: reading and writing
 * a show configuration, building a FieldOption header list, and adding, pausing, enabling,
 * deleting or renaming custom fields. Every method takes the same orgId and type pair, and none
 * returns a status for its changes.
 */
package com.ixtavan.tianxiao.display.service;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.field.FieldOption;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FieldShowInfoService {
    public Map<String, Object> getShowConfig(Long orgId, DataProcType type);

    public void setShowConfig(Long orgId, DataProcType type, Long fields, String config);

    public List<FieldOption> getHeader(Long orgId, DataProcType type, Set<String> set, boolean isShow);

    /**
     * Each custom-field call takes one Long fields argument, the same type that setShowConfig
     * takes.
     */
    public void addCustomField(Long orgId, DataProcType type, Long fields);

    public void pauseCustomField(Long orgId, DataProcType type, Long fields);

    public void enableCustomField(Long orgId, DataProcType type, Long fields);

    public void deleteCustomField(Long orgId, DataProcType type, Long fields);

    public void modCustomShowName(Long orgId, DataProcType type, Long fields);
}
