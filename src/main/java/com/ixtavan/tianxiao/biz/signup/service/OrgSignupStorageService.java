/*
 * Declares organisation-scoped operations that save, delete and look up signup storage records,
 * taking collections of storage DTOs and returning a response DTO for a signup.
 */
package com.ixtavan.tianxiao.biz.signup.service;

import com.ixtavan.tianxiao.sal.signup.dto.OrgSignupStorageDto;
import com.ixtavan.tianxiao.biz.signup.dto.response.OrgSignupStorageResponseDto;

import java.util.Collection;

public interface OrgSignupStorageService {
    void addOrEditOrgSignupStorage(Long orgId, Collection<OrgSignupStorageDto> dto);
    /**
     * Deletion alone declares a checked Exception, so callers must catch or propagate it.
     */
    void delOrgSignupStorage(Long orgId, Collection<OrgSignupStorageDto> dto) throws Exception;
    OrgSignupStorageResponseDto getOrgSignupStorageBySignupPurchaseId(Long orgId,Long signupId);
    void deleteById(long id);
}
