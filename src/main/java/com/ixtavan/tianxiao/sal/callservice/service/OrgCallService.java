/*
 * Contract with two lookups that map a call id to a URL-and-duration result, and one that maps a
 * service id to a list of telephone strings.
 */
package com.ixtavan.tianxiao.sal.callservice.service;

import com.ixtavan.tianxiao.sal.callservice.dto.CallUrlAndDurationResponseDto;

import java.util.List;

public interface OrgCallService {

    CallUrlAndDurationResponseDto getRecordFileUrl(Long callId);
    
    CallUrlAndDurationResponseDto getShuanghuFileUrl(Long callId);
    
    List<String> getOrgContactTel(Long serviceId);

}
