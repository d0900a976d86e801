package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

/**
 * RL 外呼商响应
 */
@Data
public class RLBiCallResponse {
    private String customerSerNum; //学生的手机号
    private String callSid;
    private String orderId; //cloopen 是订单ID
    private String appId; //cloopen 是账号id
    private String fromSerNum; //主叫
}
