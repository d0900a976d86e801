package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.organization.finance.service.PaySmsService;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * SMS codes of the pay actions of an org (setting the pay password ...): a 6-digit code texted to the org's
 * mobile and kept in Redis for 10 minutes under the type's key.
 */
@Service
public class PaySmsServiceImpl implements PaySmsService {

    private static final int VALID_MINUTES = 10;
    private static final String SERVICE_PHONE = "4000000000";

    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private CommonMsgService commonMsgService;

    /** Texts a new code of the type (a TxSmsCodeType code) to the org's mobile; returns that mobile. */
    @Override
    public String paySmsCode(int type, Long orgId) {
        TxSmsCodeType codeType = TxSmsCodeType.getTxSmsCodeType(String.valueOf(type));
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue());
        if (codeType == null || codeType.getCacheKey() == null || account == null
                || StringUtils.isBlank(account.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "无法发送验证码");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
        stringRedisTemplate.opsForValue().set(key(orgId), codeType.getCacheKey() + code, VALID_MINUTES,
                TimeUnit.MINUTES);
        String text = String.format(codeType.getMsg(), code, VALID_MINUTES, SERVICE_PHONE);
        commonMsgService.sendTxSms(orgId, account.getNumber() == null ? null : account.getNumber().longValue(), null,
                null, null, codeType, orgId, account.getMobile(), text);
        return account.getMobile();
    }

    /** "true" when the code is the one last texted to the org and still valid (it is then used up), else "false". */
    @Override
    public String checkCode(String code, Long orgId) {
        String stored = stringRedisTemplate.opsForValue().get(key(orgId));
        boolean valid = stored != null && code != null && stored.endsWith(code) && code.length() == 6;
        if (valid) {
            stringRedisTemplate.delete(key(orgId));
        }
        return String.valueOf(valid);
    }

    private static String key(Long orgId) {
        return "TX#CW#PAY_SMS#" + orgId;
    }
}
