/*
 * Declares the read side of the club membership module: club level lookups for one, several or all
 * organizations, VIP order records and remaining days, and upgrade pricing details for an account
 * found by its mobile number.
 */
package com.ixtavan.tianxiao.biz.club;

import com.ixtavan.tianxiao.biz.club.protocol.GetBatchOrgClubLevelResponse;
import com.ixtavan.tianxiao.biz.club.protocol.GetSingleOrgClubLevelResponse;
import com.ixtavan.tianxiao.biz.club.protocol.GetUpgradeInfo;
import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;

import java.util.List;

/**
 * 客户所属的机构等级信息
 * 
 */
public interface OrgClubEssentialInfoService {

    public GetSingleOrgClubLevelResponse getSigleOrgClubLevel(String orgNumber) throws ParameterException,
                    BussinessException;

    /**
     * orgNumbers is a JSON array string holding many organization numbers, not a single number.
     */
    public GetBatchOrgClubLevelResponse getBatchOrgClubLevel(String orgNumbers) throws ParameterException,
                    BussinessException;

    public GetBatchOrgClubLevelResponse getAllOrgClubLevel() throws ParameterException, BussinessException;

    public List<OrgVip> getOrgVipByOrgNumber(Integer orgNumber) throws ParameterException, BussinessException;

    public Integer getOrgVipRemainDay(Integer orgNumber) throws ParameterException, BussinessException;

    public GetUpgradeInfo getUpgradeInfo(String mobile, String beginTime) throws Exception;

}
