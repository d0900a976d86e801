package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import com.ixtavan.tianxiao.dal.finance.dao.CwDrawcashPurchaseDao;
import com.ixtavan.tianxiao.dal.finance.dao.OrgBankInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.CWDrawcashPurchase;
import com.ixtavan.tianxiao.dal.finance.po.OrgBankCard;
import com.ixtavan.tianxiao.dal.finance.po.OrgBankInfo;
import com.ixtavan.tianxiao.dal.org.dao.OrgPayPasswordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgPayPassword;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgBankCardDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgBankInfoDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.request.DrawCashRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxSuggestBankDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxWithdrawBankDto;
import com.ixtavan.tianxiao.sal.organization.finance.service.TxBankCardService;
import com.ixtavan.tianxiao.util.encrypt.PasswordUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.pay.PayHttpRestUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bank card and withdrawals of the orgs. Banks, pay passwords and withdrawals are kept here; the bound
 * card and its SMS verification belong to the pay service (url.properties pay.service.url, /bank/...).
 */
@Service
public class TxBankCardServiceImpl implements TxBankCardService {

    /** cw_drawcash_purchase.status of a withdrawal just asked for. */
    private static final int DRAWCASH_APPLIED = 1;

    @Autowired
    private OrgBankInfoDao orgBankInfoDao;
    @Autowired
    private OrgPayPasswordDao orgPayPasswordDao;
    @Autowired
    private CwDrawcashPurchaseDao cwDrawcashPurchaseDao;

    @Override
    public List<OrgBankInfoDto> commonBanks() {
        List<OrgBankInfoDto> result = new ArrayList<>();
        for (OrgBankInfo bank : orgBankInfoDao.getAll()) {
            OrgBankInfoDto dto = new OrgBankInfoDto();
            dto.setCode(bank.getCode());
            dto.setName(bank.getName());
            dto.setIcon_url(bank.getIconUrl());
            result.add(dto);
        }
        return result;
    }

    /** The card the org has bound at the pay service, or null. */
    @Override
    public TxWithdrawBankDto getOrgBankInfo(Long orgId) throws IOException {
        Object data = pay("/bank/orgBankInfo", "org_id", String.valueOf(orgId));
        return data == null ? null : JacksonUtil.str2Obj(data.toString(), TxWithdrawBankDto.class);
    }

    /** The bank of the card number, or null when no known bank issues it. */
    @Override
    public TxSuggestBankDto suggestBank(String cardNo) {
        OrgBankInfo bank = orgBankInfoDao.getCardByNo(cardNo);
        if (bank == null) {
            return null;
        }
        TxSuggestBankDto dto = new TxSuggestBankDto();
        dto.setBank_name(bank.getName());
        dto.setBank_code(bank.getCode());
        dto.setBank_logo(bank.getIconUrl());
        dto.setCard_no(cardNo);
        return dto;
    }

    @Override
    public boolean bindCotCard(OrgBankCard orgBankCard) {
        return pay("/bank/bindCard", "org_id", String.valueOf(orgBankCard.getOrgId())) != null;
    }

    @Override
    public boolean unBindOrgCard(Long orgId) {
        return pay("/bank/unbindCard", "org_id", String.valueOf(orgId)) != null;
    }

    /** Whether the password is the org's pay password (false when it has none). */
    @Override
    public boolean checkPassword(Long orgId, String password) {
        OrgPayPassword payPassword = orgPayPasswordDao.getPayPwdByOrgId(orgId.intValue());
        try {
            return payPassword != null && password != null && PasswordUtil.validatePassword(password, payPassword.getPassword());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets (or replaces) the org's pay password, stored as its salted hash. */
    @Override
    public boolean setPassword(Long orgId, String password) {
        Date now = new Date();
        OrgPayPassword payPassword = orgPayPasswordDao.getPayPwdByOrgId(orgId.intValue());
        if (payPassword == null) {
            payPassword = new OrgPayPassword();
            payPassword.setOrgId(orgId.intValue());
            payPassword.setCreateTime(now);
        }
        payPassword.setPassword(PasswordUtil.createHash(password));
        payPassword.setUpdateTime(now);
        orgPayPasswordDao.saveOrUpdate(payPassword);
        return true;
    }

    /** Asks the pay service to text the verification code of the card; its answer fields. */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> sendSMS(OrgBankCardDto orgBankCardDto) throws IOException {
        Object data = pay("/bank/sendSms", "org_id", String.valueOf(orgBankCardDto.getOrgId()), "card_no",
                orgBankCardDto.getCardNo(), "mobile", orgBankCardDto.getMobile());
        return data == null ? new HashMap<>() : JacksonUtil.str2Obj(data.toString(), Map.class);
    }

    /** Verifies the card with its SMS code at the pay service; a BussinessException when that fails. */
    @Override
    public void verifyCard(OrgBankCardDto orgBankCardDto) {
        if (pay("/bank/verifyCard", "org_id", String.valueOf(orgBankCardDto.getOrgId()), "card_no",
                orgBankCardDto.getCardNo(), "sms_code", orgBankCardDto.getSmsCode()) == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "银行卡验证失败");
        }
    }

    /** Records a withdrawal of the org after checking its pay password; returns its id. */
    @Override
    public String drawCash(DrawCashRequest request) {
        if (request.getMoney() == null || request.getMoney() <= 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "提现金额错误");
        }
        if (!checkPassword(request.getOrgId(), request.getPassword())) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "支付密码错误");
        }
        Date now = new Date();
        CWDrawcashPurchase purchase = new CWDrawcashPurchase();
        purchase.setOrgId(request.getOrgId());
        purchase.setAmount(request.getMoney());
        purchase.setStatus(DRAWCASH_APPLIED);
        purchase.setCreateTime(now);
        purchase.setUpdateTime(now);
        cwDrawcashPurchaseDao.save(purchase);
        return String.valueOf(purchase.getId());
    }

    /** Number of the org's withdrawals made on the days from startTime to endTime (yyyy-MM-dd). */
    @Override
    public int drawCashCount(Long orgId, String startTime, String endTime) {
        Date start;
        Date end;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            start = day.parse(startTime);
            end = new Date(day.parse(endTime).getTime() + 24L * 3600 * 1000);
        } catch (ParseException e) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "日期格式错误");
        }
        int count = 0;
        for (CWDrawcashPurchase purchase : cwDrawcashPurchaseDao.listAll(orgId, null)) {
            Date time = purchase.getCreateTime();
            if (time != null && !time.before(start) && time.before(end)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isPayPwdExist(Long orgId) {
        return orgPayPasswordDao.getPayPwdByOrgId(orgId.intValue()) != null;
    }

    /** A call of the pay service with the fields given as name, value pairs. */
    private static Object pay(String path, String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return PayHttpRestUtil.rest(PayHttpRestUtil.PAY_SERVICE + path, params);
    }
}
