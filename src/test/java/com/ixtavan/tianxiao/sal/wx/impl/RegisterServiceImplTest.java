/*
 * Runs RegisterService end to end in a full Spring Boot context on a random port, with a real
 * database and Redis. Each sent text is read back through SentSms, and the six-digit code is
 * pulled out of the newest message. Every test saves its own org with a random id and picks a
 * random mobile. Runs therefore rarely touch each other's rows or Redis keys. The tests check that
 * a code passes once and only for its own business type, that five wrong tries use it up, that a
 * password reset needs a registered mobile, and the daily cap on sends.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.sal.wx.api.RegisterService;
import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend.BizTypeEnum;
import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend.SendSMSTypeEnum;
import com.ixtavan.tianxiao.sal.wx.result.CommonDataResult;
import com.ixtavan.tianxiao.util.SentSms;
import com.ixtavan.tianxiao.util.encrypt.PasswordUtil;

import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * SMS check codes of the online school through the SMS gateway stand-in: sign-up, password reset, the daily cap.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RegisterServiceImplTest {

    @Autowired
    private RegisterService registerService;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * The bounds give [100,000,000, 2,000,000,000), which stays below Integer.MAX_VALUE
     * (2,147,483,647), so the (int) cast in orgNamed keeps the value unchanged.
     */
    private static long org() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    private static String mobile() {
        // nextLong yields 100,000,000 to 999,999,998, always nine digits, so the mobile is always
        // 11 characters, e.g. "13" + 123456789.
        return "13" + ThreadLocalRandom.current().nextLong(100_000_000L, 999_999_999L);
    }

    /** The last text the gateway stand-in got for the mobile. */
    private static String lastSms(String mobile) {
        // SentSms.to gives a JSON array text of the messages sent to the mobile, and the last
        // element is taken as the newest. If the array is empty, size() - 1 is -1 and the lookup
        // fails the test.
        JSONArray sent = JSON.parseArray(SentSms.to(mobile));
        return sent.getJSONObject(sent.size() - 1).getString("content");
    }

    private static String code(String text) {
        // Takes the first run of six digits in the text. If there is none, the assertion fails
        // with the whole text as its message.
        Matcher m = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(m.find(), text);
        return m.group();
    }

    private long orgNamed(String name) {
        long orgId = org();
        OrgInfo info = new OrgInfo();
        info.setOrgId((int) orgId);
        info.setShortName(name);
        // The short name is saved so the sign-up text can be checked for it.
        orgInfoDao.save(info);
        return orgId;
    }

    @Test
    void aCodeTextedForSignUpIsRightOnce() {
        long orgId = orgNamed("星星学校");
        String mobile = mobile();
        assertTrue(registerService.sendSMSCode(orgId, mobile, "86", BizTypeEnum.SmsBindRegister,
                SendSMSTypeEnum.REGISTER.getIndex()).isSuccess());
        String text = lastSms(mobile);
        assertTrue(text.startsWith("您正在申请注册星星学校,验证码是"), text);
        String code = code(text);
        // The wrong code is chosen to differ from the real one: if the real code is 000000, 111111
        // is used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // The order matters. A wrong code and the right code under another business type are both
        // refused without using the code up. The right code then passes once, and a second use
        // fails.
        assertFalse(registerService.checkSMSCode(orgId, mobile, wrong, BizTypeEnum.SmsBindRegister).isSuccess());
        assertFalse(registerService.checkSMSCode(orgId, mobile, code, BizTypeEnum.SmsFindPassword).isSuccess());
        assertTrue(registerService.checkSMSCode(orgId, mobile, code, BizTypeEnum.SmsBindRegister).isSuccess());
        assertFalse(registerService.checkSMSCode(orgId, mobile, code, BizTypeEnum.SmsBindRegister).isSuccess());
    }

    @Test
    void fiveWrongChecksUseTheCodeUp() {
        long orgId = orgNamed("星星学校");
        String mobile = mobile();
        registerService.sendSMSCode(orgId, mobile, "86", BizTypeEnum.SmsBindRegister, SendSMSTypeEnum.REGISTER.getIndex());
        String code = code(lastSms(mobile));
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Five wrong checks in a row; after them even the right code is refused.
        for (int i = 0; i < 5; i++) {
            assertFalse(registerService.checkSMSCode(orgId, mobile, wrong, BizTypeEnum.SmsBindRegister).isSuccess());
        }
        assertFalse(registerService.checkSMSCode(orgId, mobile, code, BizTypeEnum.SmsBindRegister).isSuccess());
    }

    @Test
    void aRegisteredStudentResetsThePasswordByCode() throws Exception {
        long orgId = orgNamed("月亮学校");
        String mobile = mobile();
        // finding the password of a mobile that no student has is refused
        assertFalse(registerService.sendSMSCode(orgId, mobile, "86", BizTypeEnum.SmsFindPassword,
                SendSMSTypeEnum.FIND_PASSWORD.getIndex()).isSuccess());
        assertTrue(registerService.createStudentForWxRegiester(orgId, mobile, "86", "first1").isSuccess());
        // a mobile taken in the org can neither sign up nor get a sign-up code
        assertFalse(registerService.createStudentForWxRegiester(orgId, mobile, "86", "again1").isSuccess());
        CommonDataResult<?> taken = registerService.sendSMSCode(orgId, mobile, "86", BizTypeEnum.SmsBindRegister,
                SendSMSTypeEnum.REGISTER.getIndex());
        // The refusal is checked by its exact message, not only by the failed flag.
        assertEquals("手机已存在", taken.getMsg());

        assertTrue(registerService.sendSMSCode(orgId, mobile, "86", BizTypeEnum.SmsFindPassword,
                SendSMSTypeEnum.FIND_PASSWORD.getIndex()).isSuccess());
        String code = code(lastSms(mobile));
        assertTrue(registerService.checkAndResetStudentPwd(orgId, mobile, code, "second2").isSuccess());
        // Reloads the student from the DAO so the stored hash, not the service result, is checked
        // against both the new and the old password.
        String pwd = orgStudentDao.getStudentByMobileAndOrgId(orgId, mobile).getPwd();
        assertTrue(PasswordUtil.validatePassword("second2", pwd));
        assertFalse(PasswordUtil.validatePassword("first1", pwd));
    }

    @Test
    void aMobileGetsTenCodesADay() {
        long orgId = orgNamed("太阳学校");
        String mobile = mobile();
        // Seeds the day's count at 9 as JSON under TIMES_KEY + mobile. The next send is the tenth
        // and passes; the one after is refused with code -1.
        stringRedisTemplate.opsForValue().set(ValidateCodeServiceImpl.TIMES_KEY + mobile,
                "{\"identifyingCode\":\"" + mobile + "\",\"sendTimes\":9}");
        assertTrue(registerService.sendSMSCode(orgId, mobile, "86", BizTypeEnum.SmsModifyMobile,
                SendSMSTypeEnum.MODIFY_PHONE.getIndex()).isSuccess());
        CommonDataResult<?> eleventh = registerService.sendSMSCode(orgId, mobile, "86", BizTypeEnum.SmsModifyMobile,
                SendSMSTypeEnum.MODIFY_PHONE.getIndex());
        assertFalse(eleventh.isSuccess());
        assertEquals(-1, eleventh.getCode());
        // Removes the counter key; this runs only if the assertions above passed.
        stringRedisTemplate.delete(ValidateCodeServiceImpl.TIMES_KEY + mobile);
    }
}
