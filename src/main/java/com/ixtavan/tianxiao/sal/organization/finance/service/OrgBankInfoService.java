/*
 * Declares one read operation that returns bank information entries as DTOs.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service;

import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgBankInfoDto;

import java.util.List;

public interface OrgBankInfoService {
    List<OrgBankInfoDto> list();
}
