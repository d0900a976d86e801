/*
 * Drives the common message service end to end. It covers a student SMS built from a WeChat
 * sign-in template, an org SMS with its own text, and a request that has no receiver. Each result
 * is checked in three places: SentSms for the delivered text, TxSmsCountDao for the org's
 * remaining quota, and the yunying.tx_sms table for the stored record.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.msg.dao.TxSmsCountDao;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.exception.MsgSendException;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.SignWechatTemplateMsg;
import com.ixtavan.tianxiao.sal.common.utils.WechatTemplateMsgHelper;
import com.ixtavan.tianxiao.util.SentSms;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Messages to students: SMS through the gateway stand-in, recorded and counted.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CommonMsgServiceImplTest {

    @Autowired
    private CommonMsgService commonMsgService;
    @Autowired
    private TxSmsCountDao smsCountDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Random 10-digit long in [1,000,000,000, 9,000,000,000), so a mobile made from "1" plus the
     * id has 11 digits.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    @Test
    void aStudentWithoutWechatGetsTheSmsCountedOnTheOrgsQuota() throws MsgSendException {
        long orgId = id();
        String mobile = "1" + id();
        // Buys 5 SMS for the org, so the count after one send can be checked.
        smsCountDao.buySmsCount(orgId, 5);
        SignWechatTemplateMsg msg = SignWechatTemplateMsg.newInstance("小明", "机构", 1, "数学", 1L, 2L, 3L, "王老师", "8",
            "http://localhost/s");
        // The request is built for a student with no WeChat target given. The test name and the
        // assertions expect the message to go out by SMS.
        SendMsgRequest request = WechatTemplateMsgHelper.createSendMsgRequestToStu(orgId, mobile, id(), null, "到课通知",
            WechateTemplateMsgType.COURSE_SIGNIN_TO_STU, msg);
        request.setSmsCodeType(TxSmsCodeType.SIGN_NOTIFY_PRESENT);

        assertTrue(commonMsgService.sendMsg(request));
        assertTrue(SentSms.to(mobile).contains("到课通知"));
        // The quota falls from 5 to 4, so one student SMS costs one count.
        assertEquals(4, smsCountDao.queryByCondition(Collections.singletonMap("orgId", orgId), null).get(0)
            .getLeftCount().intValue());
        Map<String, Object> row = jdbcTemplate.queryForMap(
            "select status, business_type, content from yunying.tx_sms where org_id = ? and mobile = ?", orgId, mobile);
        // The stored record has status 1 and takes business_type from the SMS code type set above.
        assertEquals(1, ((Number) row.get("status")).intValue());
        assertEquals(TxSmsCodeType.SIGN_NOTIFY_PRESENT.getCode().intValue(), ((Number) row.get("business_type")).intValue());
        // Building the request also fills the WeChat parameters. keyword3 carries the course name
        // given to the template.
        assertEquals("数学", request.getWechatParams().get("keyword3"));
    }

    @Test
    void anOrgSmsIsSentWithItsTextAndNotCounted() {
        long orgId = id();
        String mobile = "1" + id();
        // An org-role SMS with its own text is sent and recorded once in tx_sms.
        assertTrue(commonMsgService.sendTxSms(orgId, orgId, UserRole.ORGANIZATION.getRole(), null, null,
            TxSmsCodeType.TIMECARD_EXHAUSTED, null, mobile, "您的次卡可用次数已用尽。〖机构〗"));
        assertTrue(SentSms.to(mobile).contains("次卡可用次数已用尽"));
        assertEquals(1, jdbcTemplate.queryForObject("select count(1) from yunying.tx_sms where org_id = ?",
            Integer.class, orgId).intValue());
        // No quota row was ever bought for this org, and none is created by the send.
        assertTrue(smsCountDao.queryByCondition(Collections.singletonMap("orgId", orgId), null).isEmpty());
    }

    @Test
    void aMessageWithoutReceiverIsRefused() {
        // The request has only an org id and content, with no receiver, so sendMsg throws
        // MsgSendException instead of returning false.
        SendMsgRequest request = new SendMsgRequest();
        request.setOrgId(id());
        request.setSmsContent("x");
        assertThrows(MsgSendException.class, () -> commonMsgService.sendMsg(request));
    }
}
