/*
 * Builds the OrgBaseInfoModel that templates use by copying fields from the short org card that
 * OrgInfoService returns, with no other lookups.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.sal.organization.org.dto.OrgBaseInfoModel;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgBaseService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgBaseServiceImpl implements OrgBaseService {

    @Autowired
    private OrgInfoService orgInfoService;

    /** The org's information for its templates, or null when the org has no profile. */
    @Override
    public OrgBaseInfoModel getOrgBaseInfoModel(Long orgId) {
        OrgInfoSimpleDto card = orgInfoService.getMOrgInfo(orgId);
        if (card == null) {
            return null;
        }
        OrgBaseInfoModel model = new OrgBaseInfoModel();
        // orgId must be non-null here since it is narrowed with intValue; a null orgNumber on the
        // card stays null instead of failing.
        model.setOrgId(orgId.intValue());
        model.setOrgNumber(card.getOrgNumber() == null ? null : card.getOrgNumber().intValue());
        model.setName(card.getName());
        model.setShortName(card.getShortName());
        model.setLogo(card.getLogo());
        model.setExtension(card.getExtension());
        model.setContacts(card.getContacts());
        model.setAddress(card.getAddress());
        return model;
    }
}
