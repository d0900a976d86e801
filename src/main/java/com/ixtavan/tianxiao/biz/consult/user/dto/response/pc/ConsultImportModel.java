/*
 * Pairs one consult list row with its custom field values for import; both fields start non-null,
 * so callers can fill them directly.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto.response.pc;

import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ConsultImportModel {
    private ConsultListResponseDto consultListResponseDto = new ConsultListResponseDto();
    private List<CustomFieldValue> fieldsValue = new ArrayList<>();
}
