/*
 * Declares reads of an org's default branch, as a persistence object or a DTO, and writes of its
 * address fields.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.sal.organization.index.dto.OrgBranchsDto;

public interface OrgBranchsService {
    OrgBranchs getDefaultOrgBranchs(int orgId);

    OrgBranchsDto getDefOrgBranchsDto(int orgId);

    /**
     * Takes every address field as a separate String in one call.
     */
    void saveOrUpdate(int orgId, String fullName, String provinceName,
            String cityName, String areaName, String addressDetail, String servicePhone);

    void saveAddressDetail(int orgId, String addressDetail);
}
