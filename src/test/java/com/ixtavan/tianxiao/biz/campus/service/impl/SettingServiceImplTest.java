/*
 * Every test signs in a new master org through loginMaster, which writes its org_account and
 * tx_account rows straight through JDBC and sets TianxiaoPCContext's org id. The test then calls
 * SettingService and checks the outcome by SQL, HagService and the MNS queue. The random n, drawn
 * anew for each test instance, goes into the master's number and into every mobile and name, and
 * each test gives its mobiles its own three-digit prefix. leaveTheLogin clears the context org id
 * after each test so none carries into the next.
 */
package com.ixtavan.tianxiao.biz.campus.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.biz.campus.constant.CampusType;
import com.ixtavan.tianxiao.biz.campus.dto.AddCampusRequest;
import com.ixtavan.tianxiao.biz.campus.dto.ModCampusRequest;
import com.ixtavan.tianxiao.biz.campus.service.SettingService;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.enums.SMSErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.util.SentSms;
import com.ixtavan.tianxiao.util.encrypt.PasswordUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.yunying.hag.service.HagService;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A master org adds a branch campus: a shallow org account is registered and announced on the MNS queue of
 * org registrations, the campus hangs under the master, and its number goes into the HAG resources; the rules
 * (campus count, own mobile, invitation code of an existing org) and deleting and adding back.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SettingServiceImplTest {

    /**
     * Resources the added campus's org number must be granted in HAG; the deletion test checks
     * only the first of them.
     */
    private static final String[] HAG_RESOURCES = {"jigou_tianxiao_orgNumber", "jigou_3810_orgNumber",
            "jigou_tixian_orgNumber"};

    @Autowired
    private SettingService settingService;
    @Autowired
    private HagService hagService;
    @Autowired
    private CloudAccount cloudAccount;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Drawn from [10,000,000, 99,999,999), so 156 + n and the other prefixed mobiles are always 11
     * digits.
     */
    private final int n = ThreadLocalRandom.current().nextInt(10_000_000, 99_999_999);

    @AfterEach
    void leaveTheLogin() {
        TianxiaoPCContext.setOrgId(null);
    }

    @Test
    void anAddedCampusIsRegisteredAnnouncedAndPutInHag() throws Exception {
        int master = loginMaster(3);

        // This mobile differs from the master's 156 + n, so the own-mobile rule does not apply.
        settingService.addCampus(request("158" + n));

        Map<String, Object> org = jdbc.queryForMap("SELECT id, number, password FROM yunying.org_account WHERE mobile = ?",
                "158" + n);
        int orgId = (Integer) org.get("id");
        assertTrue(org.get("password") != null && org.get("number") != null);
        // the password the text message gives opens the account, and is no password shared by all
        Matcher password = Pattern.compile("初始密码(\\w+)请").matcher(SentSms.to("158" + n));
        // The regex takes the run of word characters that follows a fixed marker in the text
        // SentSms.to returns for this mobile.
        assertTrue(password.find());
        assertTrue(PasswordUtil.validatePassword(password.group(1), (String) org.get("password")));
        assertFalse(PasswordUtil.validatePassword("a123456", (String) org.get("password")));
        // The requested campus name, campus followed by n, becomes the new org's shortname.
        assertEquals("campus " + n, jdbc.queryForObject("SELECT shortname FROM yunying.org_info WHERE org_id = ?",
                String.class, orgId));
        // The sub-account row ties the campus to the master: pid is the master's org id, the type
        // is the requested DIRECT, and the cover URL is the configured default.
        Map<String, Object> slave = jdbc.queryForMap("SELECT * FROM yunying.org_sub_account WHERE org_id = ?", orgId);
        assertEquals(master, slave.get("pid"));
        assertEquals(CampusType.DIRECT.getCode(), slave.get("account_type"));
        assertEquals(PropertiesReader.getValue("upload", "campus.cover.url"), slave.get("cover_url"));
        // The master's own row, the one with pid 0, must be of MASTER type.
        assertEquals(CampusType.MASTER.getCode(), jdbc.queryForObject(
                "SELECT account_type FROM yunying.org_sub_account WHERE org_id = ? AND pid = 0", Integer.class, master));
        // registrationQueued drains the queue as it reads, so a second call would find nothing.
        assertTrue(registrationQueued(orgId));
        for (String resource : HAG_RESOURCES) {
            assertTrue(hagService.hasPermission((Integer) org.get("number"), 0, resource), resource);
        }
    }

    @Test
    void aCampusIsRefusedOverTheCountAndForTheMastersOwnMobile() {
        loginMaster(1);
        // A campus_count of 1 is filled by the master itself, so any add fails with
        // EXCESS_CAMPUS_COUNT.
        assertEquals(CrmErrorCode.EXCESS_CAMPUS_COUNT,
                assertThrows(BussinessException.class, () -> settingService.addCampus(request("157" + n))).getErrorCode());

        // Raising the count to 3 clears that rule, so the refusal that follows comes from 156 + n,
        // the master's own mobile.
        jdbc.update("UPDATE yunying.tx_account SET campus_count = 3 WHERE org_id = ?", TianxiaoPCContext.getOrgId());
        assertEquals(CommonErrorCode.PARAM_ERROR,
                assertThrows(BussinessException.class, () -> settingService.addCampus(request("156" + n))).getErrorCode());
        // The refused first add left no account with its mobile behind.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM yunying.org_account WHERE mobile = ?", Integer.class,
                "157" + n));
    }

    @Test
    void aDeletedCampusLeavesHagAndComesBackOnlyWithTheInvitationCode() throws Exception {
        int master = loginMaster(3);
        String mobile = "155" + n;
        settingService.addCampus(request(mobile));
        Map<String, Object> org = jdbc.queryForMap("SELECT id, number FROM yunying.org_account WHERE mobile = ?", mobile);
        int number = (Integer) org.get("number");

        // delCampus takes the campus's org number, not its org id.
        settingService.delCampus(number);

        assertFalse(hagService.hasPermission(number, 0, HAG_RESOURCES[0]));
        // Deletion is soft: the sub-account row stays, with isdel 1.
        assertEquals(1, jdbc.queryForObject("SELECT isdel FROM yunying.org_sub_account WHERE org_id = ?", Integer.class,
                org.get("id")));
        // A mobile that already has an org is refused when the request carries no invitation code.
        assertEquals(SMSErrorCode.CODE_INVALID,
                assertThrows(BussinessException.class, () -> settingService.addCampus(request(mobile))).getErrorCode());

        // The invitation code is planted straight in Redis under the INVITE_TOBE_CAMPUS cache key
        // followed by the mobile, and the request then carries the same value.
        stringRedisTemplate.opsForValue().set(TxSmsCodeType.INVITE_TOBE_CAMPUS.getCacheKey() + mobile, "2468");
        AddCampusRequest again = request(mobile);
        again.setCode("2468");
        again.setCampusName("campus back " + n);
        settingService.addCampus(again);

        Map<String, Object> slave = jdbc.queryForMap("SELECT * FROM yunying.org_sub_account WHERE org_id = ?", org.get("id"));
        // The same sub-account row comes back: isdel 0, pid the master again, account_version 1,
        // and the new name in org_info.
        assertEquals(0, slave.get("isdel"));
        assertEquals(master, slave.get("pid"));
        assertEquals(1, slave.get("account_version"));
        assertEquals("campus back " + n, jdbc.queryForObject("SELECT shortname FROM yunying.org_info WHERE org_id = ?",
                String.class, org.get("id")));
        assertTrue(hagService.hasPermission(number, 0, HAG_RESOURCES[0]));
    }

    @Test
    void aCampusTakesANewPresidentNameAlone() throws Exception {
        loginMaster(3);
        settingService.addCampus(request("154" + n));
        Map<String, Object> org = jdbc.queryForMap("SELECT id, number FROM yunying.org_account WHERE mobile = ?", "154" + n);

        ModCampusRequest mod = new ModCampusRequest();
        mod.setCampusNumber((Integer) org.get("number"));
        mod.setCampusType(CampusType.DIRECT.getCode());
        mod.setPresidentName("new head " + n);
        // Besides the number and type, only the president name is set, and it must land in
        // org_info.contacts.
        settingService.modCampus(mod);

        assertEquals("new head " + n, jdbc.queryForObject("SELECT contacts FROM yunying.org_info WHERE org_id = ?",
                String.class, org.get("id")));
    }

    /** A master org with a valid tianxiao account for this many campuses (itself included), signed in. */
    private int loginMaster(int campusCount) {
        // The master's org number is n and its mobile 156 + n; its id is read back by that mobile.
        jdbc.update("INSERT INTO yunying.org_account (number, mobile) VALUES (?, ?)", n, "156" + n);
        int orgId = jdbc.queryForObject("SELECT id FROM yunying.org_account WHERE mobile = ?", Integer.class, "156" + n);
        // campus_count is the one column callers choose; the others are fixed.
        jdbc.update("INSERT INTO yunying.tx_account (org_id, org_number, status, isdel, campus_count, cascade_account_count)"
                + " VALUES (?, ?, 1, 0, ?, 10)", orgId, n, campusCount);
        TianxiaoPCContext.setOrgId(orgId);
        return orgId;
    }

    /**
     * All requests share a name, president and area built from n and differ only in the mobile;
     * callers set the code or name on the result when needed.
     */
    private AddCampusRequest request(String mobile) {
        AddCampusRequest request = new AddCampusRequest();
        request.setCampusName("campus " + n);
        request.setCampusType(CampusType.DIRECT.getCode());
        request.setAreaId(110000L);
        request.setMobile(mobile);
        request.setPresidentName("head " + n);
        request.setOrgWechatType(1);
        return request;
    }

    /** Whether the org-registration queue announced this org (messages read are deleted). */
    private boolean registrationQueued(int orgId) {
        CloudQueue queue = cloudAccount.getMNSClient().getQueueRef(PropertiesReader.getValue("mns", "mqs.queue.org.reg"));
        boolean found = false;
        // Pops until popMessage returns null; the |= keeps the loop going after a hit, so the
        // remaining messages are still consumed.
        for (Message m = queue.popMessage(1); m != null; m = queue.popMessage(1)) {
            // The trailing comma stops orgId 12 from matching a body that holds 123.
            found |= m.getMessageBodyAsString().contains("\"orgId\":" + orgId + ",");
            queue.deleteMessage(m.getReceiptHandle());
        }
        return found;
    }
}
