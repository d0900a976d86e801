/*
 * Lombok @Data holder for a statistics count and money total.
 */
package com.ixtavan.tianxiao.dal.fee.dto;

import lombok.Data;

@Data
public class YunyingData {
    private int num;
    private double payMoney;
    private int payType;
    private String payTypeDesc;
}
