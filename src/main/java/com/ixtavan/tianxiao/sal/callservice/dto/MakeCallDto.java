package com.ixtavan.tianxiao.sal.callservice.dto;

import com.ixtavan.tianxiao.dal.callservice.constant.PartyCallType;

import lombok.Data;

/**
 * Make call request instance.
 */
@Data
public class MakeCallDto {

    //First party info.
    private Long subscriberUserId;
    /**
     * Each party is given by user id, number and mobile. Nothing in this class requires any of
     * them to be set.
     */
    private Long subscriberNumber;
    private String subscriberMobile;

    //Second party info.
    private Long calledUserId;
    private Long calledUserNumber;
    private String calledUserMobile;

    //mns callback
    private PartyCallType callType;
    private String callback;

}
