/*
 * Detail record for the called side of a call, with Lombok-generated accessors; every field is
 * kept as raw text.
 */
package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

@Data
public class CalledCdr {
    private String appId;
    private String beginCallTime;
    private String byetype;
    private String callSid;
    private String called;
    private String caller;
    /**
     * Text, not a number: parse it before summing or comparing durations.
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
