/*
 * Contract for reading and changing an organization's header fields, per data processing type and
 * class.
 */
package com.ixtavan.tianxiao.sal.display.service;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.sal.display.dto.FieldDto;

import java.util.List;

public interface OrgShowService {

    public List<FieldDto> getCurrentHeaders(Long orgId, DataProcType dataProcType, Class<?> clazz);

    /**
     * Unlike the other two methods, this one takes no organization.
     */
    public List<FieldDto> getAllHeaders(Class<?> clazz);

    public void modHeaders(Long orgId, List<FieldDto> headers, DataProcType dataProcType, Class<?> clazz);

}
