/*
 * Builds an org's profile views from several stores. It joins the org_info row with the org's
 * account (number and mobile), its logo picture from the photo service and the address of its
 * first branch. It also reads and updates the teacher sign-in setting and checks the org_config
 * flag for the optimal plan. getOrgInfo and getOrgInfoForRefresh both build on the same lookups as
 * getMOrgInfo: the first turns a missing org into an exception, and the second fills a different
 * DTO. The class keeps no state of its own beyond the injected DAOs and service.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.OrgImgType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgBranchsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgConfigDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.dal.org.po.OrgConfig;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfomationDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgPhotoService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The org profiles. Its bean has its own name: 016's assignment OrgInfoServiceImpl holds the default one.
 */
@Service("organizationOrgInfoService")
public class OrgInfoServiceImpl implements OrgInfoService {

    /** The org_config key of the orgs on the optimal (premium) plan. */
    public static final String OPTIMAL_CONFIG_KEY = "optimal";

    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgPhotoService orgPhotoService;
    @Autowired
    private OrgBranchsDao orgBranchsDao;
    /**
     * Used only by isOptimal.
     */
    @Autowired
    private OrgConfigDao orgConfigDao;

    /** The org's card; a BussinessException when the org has no profile. */
    @Override
    public OrgInfoSimpleDto getOrgInfo(Long orgId) throws BussinessException, Exception {
        // getMOrgInfo returns null both for a null orgId and for an org without an org_info row,
        // so both cases end in this exception.
        OrgInfoSimpleDto dto = getMOrgInfo(orgId);
        if (dto == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构不存在");
        }
        return dto;
    }

    /** The org's card, or null when the org has no profile. */
    @Override
    public OrgInfoSimpleDto getMOrgInfo(Long orgId) {
        // The null check on orgId comes before any intValue call, so every later orgId.intValue()
        // in this method runs only once orgInfo is known to exist.
        OrgInfo orgInfo = orgId == null ? null : orgInfoDao.getOrgInfo(orgId.intValue());
        if (orgInfo == null) {
            return null;
        }
        OrgInfoSimpleDto dto = new OrgInfoSimpleDto();
        dto.setOrgId(orgId);
        dto.setName(orgInfo.getName());
        dto.setShortName(orgInfo.getShortName());
        dto.setContacts(orgInfo.getContacts());
        dto.setExtension(orgInfo.getExtension());
        // With the shown photo service, an org without a logo picture gets the logo category's
        // default URL rather than null.
        dto.setLogo(getLogo(orgId.intValue()));
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue());
        // Without an account row, the card simply leaves orgNumber and mobile unset.
        if (account != null) {
            // The account number is widened to Long; a null number stays null instead of failing
            // on unboxing.
            dto.setOrgNumber(account.getNumber() == null ? null : account.getNumber().longValue());
            dto.setMobile(account.getMobile());
        }
        List<OrgBranchs> branchs = orgBranchsDao.listBranchsByOrgId(orgId.intValue());
        // Only the first branch the DAO returns is used; the code expects a list here, not null.
        if (!branchs.isEmpty()) {
            OrgBranchs branch = branchs.get(0);
            // defaultString turns each null part into an empty string, and the parts are joined
            // with no separator. For example, province "Zhejiang", county null, district "Xihu"
            // and address "No. 8" give "ZhejiangXihuNo. 8".
            dto.setAddress(StringUtils.defaultString(branch.getProvince()) + StringUtils.defaultString(branch.getCounty())
                    + StringUtils.defaultString(branch.getDistrict()) + StringUtils.defaultString(branch.getAddress()));
        }
        return dto;
    }

    @Override
    public boolean updateTeacherSigninStatus(Long orgId, Integer status) {
        // Returns whatever the DAO reports; this layer adds no checks.
        return orgInfoDao.updateTeacherSigninByOrgId(orgId, status);
    }

    /** The org's teacher sign-in setting, or null. */
    @Override
    public Integer findSigninStatus(Integer orgId) {
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId, "teacherSignin");
        // A missing org gives null, not a default status.
        return orgInfo == null ? null : orgInfo.getTeacherSignin();
    }

    @Override
    public Map<Integer, OrgInfo> getOrgInfoMap(List<Integer> orgIds) {
        return orgInfoDao.getOrgInfoMap(orgIds);
    }

    /** The URL of the org's logo (its first logo picture), else the default logo. */
    @Override
    public String getLogo(int orgId) {
        // The int id is widened to Long because the photo service takes a Long.
        return orgPhotoService.getPhotoUrlByOrgIdAndCategory((long) orgId, OrgImgType.ORG_LOGO);
    }

    @Override
    public OrgInfo getOrgInfoByOrgId(Integer orgId) {
        // A null id short-circuits to null without a DAO call.
        return orgId == null ? null : orgInfoDao.getOrgInfo(orgId);
    }

    /** The org's profile as the page refreshes it; a given extension replaces the stored one. */
    @Override
    public OrgInfomationDto getOrgInfoForRefresh(Integer orgId, Integer courseId, String extension, String deploy) {
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
        if (orgInfo == null) {
            return null;
        }
        OrgInfomationDto dto = new OrgInfomationDto();
        dto.setOrgId(orgId);
        dto.setOrgName(orgInfo.getName());
        dto.setShortName(orgInfo.getShortName());
        dto.setAuditStatus(orgInfo.getAuditStatus());
        // isNotBlank means a whitespace-only extension such as " " falls back to the stored
        // extension.
        dto.setHotLine(StringUtils.isNotBlank(extension) ? extension : orgInfo.getExtension());
        dto.setOrgLogo(getLogo(orgId));
        // The avatar is the same URL as the logo.
        dto.setOrgAvatar(dto.getOrgLogo());
        OrgAccount account = orgAccountDao.getAccountById(orgId);
        if (account != null) {
            // Unlike getMOrgInfo, the number is passed as the account holds it, without widening
            // to Long.
            dto.setOrgNumber(account.getNumber());
            dto.setMobile(account.getMobile());
        }
        return dto;
    }

    /** Whether the org is on the optimal plan: its org_config key "optimal" is on. */
    @Override
    public boolean isOptimal(Long orgId) {
        OrgConfig config = orgId == null ? null : orgConfigDao.getOrgConfig(orgId.intValue(), OPTIMAL_CONFIG_KEY);
        // A missing row, a null status or any status other than 1 (for example 0 or 2) all count
        // as off; the null check must come first, because comparing with 1 unboxes the Integer.
        return config != null && config.getConfigStatus() != null && config.getConfigStatus() == 1;
    }
}
