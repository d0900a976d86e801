/*
 * Reads and writes an org's default branch, meaning whichever row the DAO lists first for the org,
 * and on a full save can also write a service phone into the org's OrgInfo. Both writers go
 * through getDefaultOrgBranchs, so they change that same first row. saveOrUpdate creates a row
 * when the org has none, while saveAddressDetail then does nothing.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgBranchsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.sal.organization.index.dto.OrgBranchsDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgBranchsService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The default branch (address) of an org: its first org_branchs row.
 */
@Service
public class OrgBranchsServiceImpl implements OrgBranchsService {

    @Autowired
    private OrgBranchsDao orgBranchsDao;
    @Autowired
    private OrgInfoDao orgInfoDao;

    @Override
    public OrgBranchs getDefaultOrgBranchs(int orgId) {
        List<OrgBranchs> branchs = orgBranchsDao.listBranchsByOrgId(orgId);
        // An empty list gives null, and the DAO's order decides which branch counts as the
        // default.
        return branchs.isEmpty() ? null : branchs.get(0);
    }

    @Override
    public OrgBranchsDto getDefOrgBranchsDto(int orgId) {
        OrgBranchs branch = getDefaultOrgBranchs(orgId);
        if (branch == null) {
            return null;
        }
        OrgBranchsDto dto = new OrgBranchsDto();
        dto.setId(branch.getId());
        dto.setBranchName(branch.getBranchName());
        dto.setProvince(branch.getProvince());
        dto.setCounty(branch.getCounty());
        dto.setDistrict(branch.getDistrict());
        dto.setAddress(branch.getAddress());
        dto.setLatitude(branch.getLatitude());
        dto.setLongitude(branch.getLongitude());
        return dto;
    }

    /** Writes the default branch (a new one when the org has none); a service phone becomes the org's extension. */
    @Override
    public void saveOrUpdate(int orgId, String fullName, String provinceName, String cityName, String areaName,
            String addressDetail, String servicePhone) {
        Date now = new Date();
        OrgBranchs branch = getDefaultOrgBranchs(orgId);
        if (branch == null) {
            // A new row gets orgId and createTime; an existing row keeps its id and its
            // createTime.
            branch = new OrgBranchs();
            branch.setOrgId(orgId);
            branch.setCreateTime(now);
        }
        branch.setBranchName(fullName);
        branch.setProvince(provinceName);
        // cityName goes into county and areaName into district, the same fields
        // getDefOrgBranchsDto reads back.
        branch.setCounty(cityName);
        branch.setDistrict(areaName);
        branch.setAddress(addressDetail);
        branch.setUpdateTime(now);
        orgBranchsDao.saveOrUpdate(branch);
        // The phone is written after the branch, and only when it is not blank; a blank phone
        // leaves the current extension as it is.
        if (StringUtils.isNotBlank(servicePhone)) {
            // Only the id column is loaded, and extension is then the only field named for the
            // update.
            OrgInfo info = orgInfoDao.getOrgInfo(orgId, "id");
            if (info != null) {
                info.setExtension(servicePhone);
                orgInfoDao.update(info, "extension");
            }
        }
    }

    @Override
    public void saveAddressDetail(int orgId, String addressDetail) {
        OrgBranchs branch = getDefaultOrgBranchs(orgId);
        if (branch != null) {
            branch.setAddress(addressDetail);
            branch.setUpdateTime(new Date());
            // Only address and updateTime are named for the update; when there is no branch, the
            // detail is not stored.
            orgBranchsDao.update(branch, "address", "updateTime");
        }
    }
}
