package com.ixtavan.tianxiao.sal.student.dto;

import lombok.Data;

/**
 * A follow-up record template of an org.
 */
@Data
public class TxCustomRecordTemplateDto {

    private Long templateId;
    private String name;
    private Integer sort;
    private Integer disable;
}
