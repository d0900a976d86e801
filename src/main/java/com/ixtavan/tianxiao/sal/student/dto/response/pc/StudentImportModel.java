/*
 * Pairs one student's info DTO with that student's custom field values; both start empty, so
 * callers can fill them without null checks.
 */
package com.ixtavan.tianxiao.sal.student.dto.response.pc;

import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class StudentImportModel {

    private StudentInfoResponseDto studentInfoResponseDto = new StudentInfoResponseDto();

    private List<CustomFieldValue> fieldsValue = new ArrayList<>();

}
