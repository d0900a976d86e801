/*
 * Result of placing a two-way call; Lombok names the getter for the primitive flag isCallres.
 */
package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

@Data
public class BidirectionalCallResponse {

    private Long callId;

    private String subscriberDisplayMobile;

    private boolean callres;
}
