/*
 * Lombok data holder for one consult message row, as listed by getMsgListByFilter;
 * numberOrCascadeId holds either an org number or a cascade id.
 */
package com.ixtavan.tianxiao.dal.push.dto;

import java.util.Date;

import lombok.Data;

@Data
public class ConsultMessageDto {

    private Long            consultId;              // 咨询号ID

    private Integer         consultRole;            // 咨询角色

    private Integer         consultType;            // 咨询号类型

    private String          text;                   // 消息内容

    private Integer         msgType;                // 消息类型

    private Integer         numberOrCascadeId;      // 级联Id或者机构Number

    /**
     * Lombok derives getCreate_time and setCreate_time from this field name.
     */
    private Date create_time;                // 创建时间
}
