/*
 * Holds one call detail record as plain strings; Lombok generates accessors, equals, hashCode and
 * toString.
 */
package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

@Data
public class CallerCdr {
    private String appId;
    private String beginCallTime;
    private String byetype;
    private String callSid;
    private String called;
    private String caller;
    /**
     * Duration is stored as text, so any arithmetic on it needs parsing first.
     */
    private String duration;
    private String endtime;
    private String lineNumber;
    private String lostRate;
    private String ringingBeginTime;
    private String ringingEndTime;
    private String starttime;
    private String subId;
    private String userData;
}
