/*
 * Lombok data holder for one message record of an org, as listed by getMsgRecordDtoListByOrgIds.
 */
package com.ixtavan.tianxiao.dal.push.dto;

import java.util.Date;

import lombok.Data;

@Data
public class MsgRecordDto {

    private Long            consultId;

    private Integer         consultRole;

    private Integer         consultType;

    private Integer         msgType;

    private String          content;

    private Integer         orgNumber;

    private Date            createTime;
}
