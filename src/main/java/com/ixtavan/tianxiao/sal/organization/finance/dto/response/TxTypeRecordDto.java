/*
 * Lombok @Data holder pairing a numeric type and its label with a summed amount and a count.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TxTypeRecordDto extends BaseDto {

    private Integer type;
    private String typeStr;
    /**
     * Starts at zero rather than null, so totals can be added to directly.
     */
    private Double typeSum = 0d;
    private Integer typeNum = 0;

}
