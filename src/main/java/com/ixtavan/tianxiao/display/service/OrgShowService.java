/*
 * Declares FieldDto header operations keyed by a Class: an organization's current headers for a
 * DataProcType, every header of the class without an organization, and changing an organization's
 * headers.
 */
package com.ixtavan.tianxiao.display.service;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.display.dto.FieldDto;

import java.util.List;

public interface OrgShowService {

    public List<FieldDto> getCurrentHeaders(Long orgId, DataProcType type, Class<?> clazz);

    public List<FieldDto> getAllHeaders(Class<?> clazz);

    public void modHeaders(Long orgId, List<FieldDto> headers, DataProcType type, Class<?> clazz);

}
