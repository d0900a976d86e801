/*
 * Reads every bank info record through the injected DAO, then copies each record's name, code and
 * icon URL into a new DTO, keeping the DAO's order.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import com.ixtavan.tianxiao.dal.finance.dao.OrgBankInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.OrgBankInfo;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgBankInfoDto;
import com.ixtavan.tianxiao.sal.organization.finance.service.OrgBankInfoService;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OrgBankInfoServiceImpl implements OrgBankInfoService {

    @Resource
    private OrgBankInfoDao orgBankInfoDao;

    @Override
    public List<OrgBankInfoDto> list() {
        List<OrgBankInfo> list = orgBankInfoDao.getAll();
        return buildDto(list);
    }

    /**
     * Builds a new list, so an empty input gives an empty result; a null input would throw on
     * iteration.
     */
    private List<OrgBankInfoDto> buildDto(List<OrgBankInfo> list) {
        List<OrgBankInfoDto> result = Lists.newArrayList();
        for (OrgBankInfo orgBankInfo : list) {
            OrgBankInfoDto dto = new OrgBankInfoDto();
            dto.setName(orgBankInfo.getName());
            dto.setCode(orgBankInfo.getCode());
            // Only these three fields are copied; the DTO's setter uses an underscore name.
            dto.setIcon_url(orgBankInfo.getIconUrl());
            result.add(dto);
        }
        return result;
    }
}
