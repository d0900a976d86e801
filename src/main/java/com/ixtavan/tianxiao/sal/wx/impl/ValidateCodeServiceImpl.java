package com.ixtavan.tianxiao.sal.wx.impl;

import com.alibaba.fastjson.JSON;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.wx.api.ValidateCodeService;
import com.ixtavan.tianxiao.sal.wx.model.CodeSendTimesForCache;
import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend;
import com.ixtavan.tianxiao.sal.wx.result.ValidateCodeSendResult;
import com.ixtavan.tianxiao.sal.wx.result.ValidateCodeSendResult.ResultCodeEnum;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Check codes of the online school, texted by SMS (CommonMsgService): a 6-digit code kept in Redis per biz type
 * and mobile for the code's minutes (10 when not set), used up by a successful check; a mobile gets at most
 * CodeSendTimesForCache.MAXSENDTIMESONEDAY codes a day (counted in Redis until midnight).
 */
@Service
public class ValidateCodeServiceImpl implements ValidateCodeService {

    private static final Logger log = LoggerFactory.getLogger(ValidateCodeServiceImpl.class);

    static final String CODE_KEY = "TX#WX#VALIDATE_CODE#";
    static final String TIMES_KEY = "TX#WX#VALIDATE_CODE_TIMES#";
    static final int DEFAULT_MINUTES = 10;
    /** Wrong checks after which a code is used up. */
    static final int MAX_WRONG_CHECKS = 5;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private CommonMsgService commonMsgService;

    /**
     * The text is the template (the vcs's own, else the biz type's) with its %s filled by otherBizName and
     * ${checkCode} by the code. Codes: 0 done, -1 the day's sends used up, -3 an exception, -4 bad parameters, an
     * e-mail (not sent here) or an SMS the gateway did not take.
     */
    @Override
    public ValidateCodeSendResult createAndSendCheckCode(ValidateCodeSend vcs, boolean sendCode) {
        ValidateCodeSendResult result = new ValidateCodeSendResult();
        if (StringUtils.isBlank(vcs.getSendIdentity()) || vcs.getBizType() == null
                || vcs.getSendType() == ValidateCodeSend.SendTypeEnum.EMAIL) {
            return fail(result, -4, ResultCodeEnum.Parameters_error.getDesc());
        }
        try {
            String timesKey = TIMES_KEY + vcs.getSendIdentity();
            String kept = stringRedisTemplate.opsForValue().get(timesKey);
            CodeSendTimesForCache times = kept == null ? null : JSON.parseObject(kept, CodeSendTimesForCache.class);
            if (times == null) {
                times = new CodeSendTimesForCache();
                times.setIdentifyingCode(vcs.getSendIdentity());
                times.setSendTimes(0);
                times.setCreateTime(new Date());
            }
            if (times.getSendTimes() >= CodeSendTimesForCache.MAXSENDTIMESONEDAY) {
                return fail(result, -1, "今日验证码发送次数已达上限");
            }
            String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
            int minutes = vcs.getEffectMinute() > 0 ? vcs.getEffectMinute() : DEFAULT_MINUTES;
            stringRedisTemplate.opsForValue().set(codeKey(vcs), code, minutes, TimeUnit.MINUTES);
            stringRedisTemplate.delete(wrongKey(vcs));
            if (sendCode && !commonMsgService.sendTxSms(null, null, null, null, null, TxSmsCodeType.TX_VERTY_CODE,
                    null, vcs.getSendIdentity(), content(vcs, code))) {
                return fail(result, -4, "验证码发送失败");
            }
            times.setSendTimes(times.getSendTimes() + 1);
            times.setLastSendTime(new Date());
            long untilMidnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()
                    .toEpochMilli() - System.currentTimeMillis();
            stringRedisTemplate.opsForValue().set(timesKey, JSON.toJSONString(times), untilMidnight,
                    TimeUnit.MILLISECONDS);
            result.setSuccess(true);
            result.setCheckCode(code);
            return result;
        } catch (Exception e) {
            log.warn("check code for {} failed", vcs.getSendIdentity(), e);
            return fail(result, -3, ResultCodeEnum.System_exception.getDesc());
        }
    }

    /** Codes: 0 right (the code is then used up), 1 no mobile, 2 a wrong code (the MAX_WRONG_CHECKS-th uses the code up), 4 no code kept (or expired). */
    @Override
    public ValidateCodeSendResult check(ValidateCodeSend vcs, String code) {
        ValidateCodeSendResult result = new ValidateCodeSendResult();
        if (StringUtils.isBlank(vcs.getSendIdentity()) || vcs.getBizType() == null) {
            return fail(result, 1, ResultCodeEnum.Parameters_error.getDesc());
        }
        String kept = stringRedisTemplate.opsForValue().get(codeKey(vcs));
        if (kept == null) {
            return fail(result, 4, ResultCodeEnum.ExpiredOrNoExist.getDesc());
        }
        if (!kept.equals(code)) {
            // wrong checks are counted as long as the code lives
            Long wrong = stringRedisTemplate.opsForValue().increment(wrongKey(vcs));
            stringRedisTemplate.expire(wrongKey(vcs), stringRedisTemplate.getExpire(codeKey(vcs)) + 1, TimeUnit.SECONDS);
            if (wrong != null && wrong >= MAX_WRONG_CHECKS) {
                stringRedisTemplate.delete(codeKey(vcs));
            }
            return fail(result, 2, ResultCodeEnum.Code_match_error.getDesc());
        }
        stringRedisTemplate.delete(codeKey(vcs));
        result.setSuccess(true);
        result.setCheckCode(code);
        return result;
    }

    static String content(ValidateCodeSend vcs, String code) {
        String template = StringUtils.isNotBlank(vcs.getContentTemplate()) ? vcs.getContentTemplate()
                : vcs.getBizType().getContent();
        if (template.contains("%s")) {
            template = String.format(template, StringUtils.defaultString(vcs.getOtherBizName()));
        }
        return template.replace("${checkCode}", code);
    }

    private static String codeKey(ValidateCodeSend vcs) {
        return CODE_KEY + vcs.getBizType().name() + "#" + vcs.getSendIdentity();
    }

    private static String wrongKey(ValidateCodeSend vcs) {
        return codeKey(vcs) + "#WRONG";
    }

    private static ValidateCodeSendResult fail(ValidateCodeSendResult result, int code, String msg) {
        result.setSuccess(false);
        result.setCode(code);
        result.setMsg(msg);
        return result;
    }
}
