/*
 * Integration tests for sending SMS. Each test uses a fresh random mobile and sends through
 * CommonSmsService or SmsService. It then checks the captured outgoing message through SentSms and
 * the row logged in tts.tts_sms through JDBC. A valid send must return true, carry the notify
 * message type and log its operator, role, content, type, key and result. Invalid input must
 * return false and leave neither a message nor a row.
 */
package com.ixtavan.tianxiao.sal.msg.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.constants.sms.SmsMessageType;
import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.sal.msg.service.CommonSmsService;
import com.ixtavan.tianxiao.sal.sms.service.SmsService;
import com.ixtavan.tianxiao.util.SentSms;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SMS sent through the gateway stand-in and logged in tts.tts_sms.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CommonSmsServiceImplTest {

    @Autowired
    private CommonSmsService commonSmsService;
    @Autowired
    private SmsService smsService;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    private static String mobile() {
        // "1" followed by a ten-digit number in [1e9, 9e9) gives an 11-digit mobile starting with
        // 1. It is unique per test, so lookups by mobile find only this test's rows.
        return "1" + ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    private int logged(String mobile) {
        // Number of rows logged for a mobile; 0 means nothing was written.
        return jdbcTemplate.queryForObject("select count(1) from tts.tts_sms where mobile = ?", Integer.class, mobile);
    }

    @Test
    void anSmsIsSentOnTheNotifyChannelAndLoggedWithItsResult() {
        String mobile = mobile();
        // The second argument, null here, is the send key; it is logged as 0, as checked below.
        assertTrue(commonSmsService.saveAndSendSms(7L, null, 2, 8L, mobile, "您的课程明天开始"));

        String sent = SentSms.to(mobile);
        assertTrue(sent.contains("您的课程明天开始"));
        assertTrue(sent.contains("\"msg_type\":\"" + SmsMessageType.TIANXIAO_NOTIFY.getCode() + "\""));
        Map<String, Object> row = jdbcTemplate.queryForMap("select operator_id, user_role, content, message_type,"
                + " send_sms_key, send_result from tts.tts_sms where mobile = ?", mobile);
        assertEquals(7L, ((Number) row.get("operator_id")).longValue());
        assertEquals(2, ((Number) row.get("user_role")).intValue());
        assertEquals("您的课程明天开始", row.get("content"));
        assertEquals(SmsMessageType.TIANXIAO_NOTIFY.getCode(), ((Number) row.get("message_type")).intValue());
        assertEquals(0L, ((Number) row.get("send_sms_key")).longValue());
        assertEquals(SmsSendResult.SUCCESS.getValue(), ((Number) row.get("send_result")).intValue());

        String other = mobile();
        // The same call through SmsService with key 99 must also send, and must log the key
        // unchanged.
        assertTrue(smsService.saveAndSendSms(7L, 99L, 2, 8L, other, "请假已批准"));
        assertTrue(SentSms.to(other).contains("请假已批准"));
        assertEquals(99L, jdbcTemplate.queryForObject("select send_sms_key from tts.tts_sms where mobile = ?",
                Long.class, other).longValue());
    }

    @Test
    void aBadMobileOrBlankContentIsNeitherSentNorLogged() {
        String mobile = mobile();
        // Three rejections: content of only spaces, a number starting with 2 instead of 1, and a
        // 12-digit number.
        assertFalse(commonSmsService.saveAndSendSms(7L, 1L, 2, 8L, mobile, "  "));
        assertFalse(commonSmsService.saveAndSendSms(7L, 1L, 2, 8L, "2" + mobile.substring(1), "课程提醒"));
        assertFalse(commonSmsService.saveAndSendSms(7L, 1L, 2, 8L, mobile + "0", "课程提醒"));
        // SentSms reports "[]" for a mobile that nothing was sent to.
        assertEquals("[]", SentSms.to(mobile));
        assertEquals(0, logged(mobile));
        assertEquals(0, logged("2" + mobile.substring(1)));
    }
}
