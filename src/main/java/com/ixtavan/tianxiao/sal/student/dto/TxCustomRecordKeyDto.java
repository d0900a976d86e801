/*
 * Holds one custom-record key with its name, sort position and disable flag.
 */
package com.ixtavan.tianxiao.sal.student.dto;

import lombok.Data;

@Data
public class TxCustomRecordKeyDto {

    private Long keyId;

    private String keyName;

    private Integer sort;

    private Integer disable;

}
