/*
 * Declares how an organization's times-card rule settings are read and saved, keyed by
 * organization id.
 */
package com.ixtavan.tianxiao.sal.card.service;

import com.ixtavan.tianxiao.sal.card.dto.TimescardRuleDto;

import lombok.NonNull;

public interface TxTimescardRuleService {

    TimescardRuleDto getRuleByOrgId(Long orgId);

    void updateOrSave(@NonNull Long orgId, @NonNull TimescardRuleDto dto);
}
