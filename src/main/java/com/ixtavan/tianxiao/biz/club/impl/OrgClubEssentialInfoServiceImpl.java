/*
 * Answers club level and VIP questions for organizations by combining the CAS account service,
 * which supplies role tags, with VIP order records, organization info and a properties file of
 * level prices. Level lookups map each account role tag to a ClubRole and then to an OrgClubLevel
 * code, with NORMAL as the default in the single and batch lookups. VIP lookups read order records
 * through OrgVipService, and getUpgradeInfo joins account, organization, audit status and the
 * first VIP record into an upgrade offer with a prorated deductible. Remote failures in the level
 * and VIP lookups are logged and rethrown as BussinessException with SYSTEM_ERROR, and blank or
 * null inputs raise ParameterException.
 */
package com.ixtavan.tianxiao.biz.club.impl;

import com.ixtavan.cas.ac.dto.AccountDto;
import com.ixtavan.cas.ac.dto.RoleDto;
import com.ixtavan.cas.ac.protocol.GetAccountResponse;
import com.ixtavan.cas.ac.protocol.GetAccountsResponse;
import com.ixtavan.cas.ac.protocol.GetSubAccountsResponse;
import com.ixtavan.tianxiao.biz.club.OrgClubEssentialInfoService;
import com.ixtavan.tianxiao.biz.club.constant.BizConstant;
import com.ixtavan.tianxiao.biz.club.constant.ClubRole;
import com.ixtavan.tianxiao.biz.club.constant.OrgClubLevel;
import com.ixtavan.tianxiao.biz.club.protocol.Deductible;
import com.ixtavan.tianxiao.biz.club.protocol.GetBatchOrgClubLevelResponse;
import com.ixtavan.tianxiao.biz.club.protocol.GetSingleOrgClubLevelResponse;
import com.ixtavan.tianxiao.biz.club.protocol.GetUpgradeInfo;
import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.dal.org.constant.AuditStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.sal.club.OrgVipService;
import com.ixtavan.tianxiao.sal.club.cas.CasAccountApi;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgClubEssentialInfoServiceImpl implements OrgClubEssentialInfoService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Source of accounts and their role tags, used by all three level lookups.
     */
    @Autowired
    private CasAccountApi casAccountApi;

    @Autowired
    private OrgVipService orgVipService;

    @Autowired
    private OrgAccountService orgAccountService;

    @Autowired
    private OrgInfoService orgInfoService;

    /**
     * Read only for the audit status; the display name comes from orgInfoService instead.
     */
    @Autowired
    private OrgInfoDao orgInfoDao;

    /**
     * The level comes from the CAS account named by orgNumber: NORMAL when there is no account or
     * it has no roles; otherwise each role is mapped in turn and overwrites the previous level, so
     * the last role in the list decides it.
     */
    @Override
    public GetSingleOrgClubLevelResponse getSigleOrgClubLevel(String orgNumber) {
        GetSingleOrgClubLevelResponse response = new GetSingleOrgClubLevelResponse();
        logger.debug("orgNumber:{}", orgNumber);

        if (StringUtils.isBlank(orgNumber)) {
            throw new ParameterException("orgNumber must not be null");
        }

        GetAccountResponse acResponse = null;

        // Any failure of the remote call becomes a system error, so callers see only
        // BussinessException here.
        try {
            acResponse = casAccountApi.getAccount(orgNumber);
        } catch (Exception e) {
            logger.error("getSigleOrgClubLevel error", e);
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "system error");
        }
        if (acResponse.getAccount() == null) {
            response.setLevel(OrgClubLevel.NORMAL.getCode());
        } else {
            List<RoleDto> roles = acResponse.getAccount().getHasRoles();

            if (CollectionUtils.isEmpty(roles)) {
                response.setLevel(OrgClubLevel.NORMAL.getCode());
            } else {
                for (RoleDto role : roles) {
                    response.setLevel(OrgClubLevel.getCodeByRole(ClubRole.getRoleByTag(role.getTag())));
                }
            }
        }

        return response;
    }

    /**
     * Builds a map from every requested number to its level, kept in request order by the linked
     * map.
     */
    @Override
    public GetBatchOrgClubLevelResponse getBatchOrgClubLevel(String orgNumbers) throws ParameterException,
                    BussinessException {
        GetBatchOrgClubLevelResponse response = new GetBatchOrgClubLevelResponse();
        Map<String, Integer> data = Maps.newLinkedHashMap();

        logger.debug("orgNumbers:{}", orgNumbers);
        if (StringUtils.isBlank(orgNumbers)) {
            throw new ParameterException("orgNumbers must not be null");
        }

        List<String> orgNumberList = null;

        // The input must parse as a JSON array of strings, such as ["123","456"]; anything
        // unparsable is reported as a parameter error that echoes the input.
        try {
            orgNumberList = JacksonUtil.str2List(orgNumbers, String.class);
        } catch (Exception e) {
            throw new ParameterException("The pattern of orgNumbers must be wrong!" + "orgNumbers:" + orgNumbers);
        }

        // A list of 1000 numbers is accepted; 1001 is rejected.
        if (orgNumberList.size() > 1000) {
            throw new ParameterException("orgNumbers' length must less than 1000");
        }

        GetAccountsResponse acResponse = null;
        try {
            acResponse = casAccountApi.getAccounts(orgNumberList);
        } catch (Exception e) {
            logger.error("getBatchOrgClubLevel error", e);
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "system error");
        }

        // Prefilling with NORMAL keeps numbers that have no account, or an account without roles,
        // in the result.
        for (String orgNumber : orgNumberList) {
            data.put(orgNumber, OrgClubLevel.NORMAL.getCode());
        }

        if (CollectionUtils.isNotEmpty(acResponse.getAccounts())) {
            // Accounts are keyed back by their name; with several roles the last one processed
            // decides the level.
            for (AccountDto dto : acResponse.getAccounts()) {
                List<RoleDto> roles = dto.getHasRoles();
                if (CollectionUtils.isNotEmpty(roles)) {
                    for (RoleDto role : roles) {
                        data.put(dto.getName(), OrgClubLevel.getCodeByRole(ClubRole.getRoleByTag(role.getTag())));
                    }
                }
            }
        }

        response.setLevel(data);

        return response;
    }

    /**
     * Unlike the batch lookup, no NORMAL default is filled in: only sub-accounts with at least one
     * role appear, and the HashMap keeps no order.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public GetBatchOrgClubLevelResponse getAllOrgClubLevel() throws ParameterException, BussinessException {
        GetSubAccountsResponse acResponse = null;
        try {
            acResponse = casAccountApi.getSubAccounts();
        } catch (Exception e) {
            logger.error("getAllOrgClubLevel error!", e);
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "system error");
        }

        Map<String, Integer> data = Maps.newHashMap();

        if (CollectionUtils.isNotEmpty(acResponse.getAccounts())) {
            for (AccountDto dto : acResponse.getAccounts()) {
                List<RoleDto> roles = dto.getHasRoles();
                if (CollectionUtils.isNotEmpty(roles)) {
                    for (RoleDto role : roles) {
                        data.put(dto.getName(), OrgClubLevel.getCodeByRole(ClubRole.getRoleByTag(role.getTag())));
                    }
                }
            }
        }

        GetBatchOrgClubLevelResponse response = new GetBatchOrgClubLevelResponse();
        response.setLevel(data);

        return response;
    }

    @Override
    public List<OrgVip> getOrgVipByOrgNumber(Integer orgNumber) throws ParameterException, BussinessException {
        if (orgNumber == null) {
            throw new ParameterException("orgNumber must not be null");
        }

        List<OrgVip> result = null;
        try {
            result = orgVipService.getOrgVipByOrgNumber(orgNumber);
        } catch (Exception e) {
            logger.error("getOrgVipByOrgNumber error!", e);
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "system error");
        }

        return result;
    }

    @Override
    public Integer getOrgVipRemainDay(Integer orgNumber) throws ParameterException, BussinessException {

        if (orgNumber == null) {
            throw new ParameterException("orgNumber must not be null");
        }

        // The result is the largest remainDay over all VIP records, or -1 when there are none;
        // records with 30 and 90 days left give 90.
        int remainDay = -1;
        List<OrgVip> orgVips = null;
        try {
            orgVips = orgVipService.getOrgVipByOrgNumber(orgNumber);
        } catch (Exception e) {
            logger.error("getOrgVipByOrgNumber error!", e);
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "system error");
        }

        logger.info("orgVips:{}", orgVips);
        if (CollectionUtils.isNotEmpty(orgVips)) {
            for (OrgVip orgVip : orgVips) {
                logger.info("orgVip:{}", orgVip);
                if (orgVip.getRemainDay() > remainDay) {
                    remainDay = orgVip.getRemainDay();
                }
            }
        }

        return remainDay;
    }

    /**
     * Assembles upgrade details for the organization whose account has this mobile number: name,
     * number, remaining days, an audit-gated VIP level, configured level prices and, for a known
     * level, the deductible value of the unused days.
     */
    @Override
    public GetUpgradeInfo getUpgradeInfo(String mobile, String beginTime) throws Exception {

        if (StringUtils.isBlank(mobile)) {
            throw new ParameterException("mobile must not be null");
        }

        if (StringUtils.isBlank(beginTime)) {
            throw new ParameterException("beginTime must not be null");
        }

        OrgAccount orgAccount = orgAccountService.getOrgAccountByMobile(mobile);

        if (orgAccount == null) {
            throw new ParameterException("mobile does not exist");
        }

        List<OrgVip> orgVips = orgVipService.getOrgVipByOrgNumber(orgAccount.getNumber());
        // With no VIP records, a placeholder of level 0 and zero days stands in, so the code below
        // can still read a first record.
        if (CollectionUtils.isEmpty(orgVips)) {
            OrgVip orgVip = new OrgVip();
            orgVip.setVipLevel(0);
            orgVip.setRemainDay(0);
            orgVip.setTotalDay(0);
            orgVips.add(orgVip);
        }

        // Prices for the gold, platinum and diamond roles are read from the org_vip_level
        // properties file, each keyed by its role code as a string.
        Map<String, String> priceLevel = Maps.newHashMap();

        priceLevel.put(ClubRole.GOLD_ROLE.getCode().toString(),
                        PropertiesReader.getValue(BizConstant.ORG_VIP_LEVEL_FILE_NAME, ClubRole.GOLD_ROLE.getCode()
                                        .toString()));
        priceLevel.put(ClubRole.PLATINUM_ROLE.getCode().toString(),
                        PropertiesReader.getValue(BizConstant.ORG_VIP_LEVEL_FILE_NAME, ClubRole.PLATINUM_ROLE
                                        .getCode().toString()));
        priceLevel.put(ClubRole.DIAMOND_ROLE.getCode().toString(),
                        PropertiesReader.getValue(BizConstant.ORG_VIP_LEVEL_FILE_NAME, ClubRole.DIAMOND_ROLE.getCode()
                                        .toString()));

        // Only the first record returned is used for days, level and price.
        OrgVip orgVip = orgVips.get(0);

        GetUpgradeInfo response = new GetUpgradeInfo();

        // The organization is looked up by the account id, once for its short name and again below
        // for its audit status.
        OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo((long) orgAccount.getId());
        response.setUserName(orgInfo.getShortName());

        response.setNumber(orgAccount.getNumber());
        response.setRemainDays(orgVip.getRemainDay());
        response.setUserId(orgAccount.getId());

        OrgInfo auditOrgInfo = orgInfoDao.getOrgInfo(orgAccount.getId());
        // Organizations whose audit has not passed get level -1, whatever their VIP record says.
        if (auditOrgInfo.getAuditStatus() != AuditStatus.PASS.getValue())
            response.setVipLevel(-1);
        else
            response.setVipLevel(orgVip.getVipLevel());

        response.setLevelPrice(priceLevel);

        // The deductible is computed only when the level differs from the unknown role code.
        if (orgVip.getVipLevel() != ClubRole.UNKNOW_ROLE.getCode()) {
            Deductible deductible = new Deductible();
            Double remainDay = orgVip.getRemainDay().doubleValue();
            Double totalDay = orgVip.getTotalDay().doubleValue();

            List<OrgVip> totalVips = orgVipService.getTotalOrgVipByOrgNumber(orgAccount.getNumber());
            BigDecimal totalMoney = null;
            // When the organization has more than one VIP order in total the order price is the
            // base; with a single order the paid price is.
            if (totalVips.size() > 1)
                totalMoney = new BigDecimal(orgVip.getOrderPrice().doubleValue());
            else
                totalMoney = new BigDecimal(orgVip.getPayPrice().doubleValue());

            BigDecimal btd = new BigDecimal(totalDay.doubleValue());
            // Per-day income is cut down to two decimals, and the deductible is the base minus
            // that income times the days already used; for example, base 365 over 365 days with
            // 100 left gives 1.00 per day, 265 days used and a value of 100.00.
            BigDecimal perDayIncome = totalMoney.divide(btd, 2, RoundingMode.DOWN);
            Double value =
                            totalMoney.subtract(
                                            perDayIncome.multiply(new BigDecimal(totalDay.doubleValue()
                                                            - remainDay.doubleValue()))).doubleValue();

            deductible.setBeginTime(beginTime);
            // The pattern always shows two decimals, so 100.5 becomes 100.50.
            DecimalFormat df = new DecimalFormat("######0.00");
            // With one day or less left the deductible is fixed at 0.00 regardless of the computed
            // value.
            if (remainDay > 1)
                deductible.setValue(df.format(value));
            else
                deductible.setValue("0.00");
            response.setDeductible(deductible);
        }

        return response;
    }

    /**
     * Prints a sample amount through the same two-decimal pattern used for the deductible.
     */
    public static void main(String[] args) {
        DecimalFormat df = new DecimalFormat("######0.00");
        System.out.println(df.format(new BigDecimal(9.90)));;
    }
}
