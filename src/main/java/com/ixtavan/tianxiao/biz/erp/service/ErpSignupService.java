/*
 * Declares one export that writes the signup list matching request to response under fileName.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSignupListDto;

import javax.servlet.http.HttpServletResponse;

public interface ErpSignupService {

    public void export(HttpServletResponse response, Long orgId, OrgSignupListDto request, String fileName);
    
}
