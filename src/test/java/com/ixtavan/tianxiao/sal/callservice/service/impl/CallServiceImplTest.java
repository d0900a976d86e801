/*
 * Drives CallService against the call-platform endpoints named in the callservice properties and
 * checks the results in the yunying tables and on Aliyun MNS queues. Helpers create an org
 * account, place a call, ask the platform to hang up and return its bill, read a callservice_info
 * row and drain a queue. bidirectionalCall yields a call id whose callservice_info row holds the
 * platform's call sid in unique_id, and the other tables, queue messages and platform endpoints
 * are matched on that sid. Draining deletes each message it reads, so a test sees what was queued
 * since the last drain, including leftovers of earlier runs.
 */
package com.ixtavan.tianxiao.sal.callservice.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.dal.callservice.constant.CallServiceCdrStatus;
import com.ixtavan.tianxiao.dal.callservice.constant.PartyCallType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.callservice.constants.CallServiceErrorCode;
import com.ixtavan.tianxiao.sal.callservice.dto.BidirectionalCallResponse;
import com.ixtavan.tianxiao.sal.callservice.dto.CallbackRecordRequest;
import com.ixtavan.tianxiao.sal.callservice.dto.MakeCallDto;
import com.ixtavan.tianxiao.sal.callservice.ronglian.RLCallHelper;
import com.ixtavan.tianxiao.sal.callservice.service.CallService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Calls through the call-centre stand-in: two-way call-back, its bill (CDR) recorded and sent on to the MNS queues,
 * cancelling, the monthly minutes, and the signed two-party call.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CallServiceImplTest {

    @Autowired
    private CallService callService;
    @Autowired
    private CloudAccount cloudAccount;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    private static int id() {
        // Random int ids from 100,000,000 up to 2,000,000,000 stay below the int maximum and serve
        // as org ids, numbers and mobile digits.
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /** An org account whose mobile is the number the org is rung on. */
    private int org(String mobile) {
        int orgId = id();
        // id and number are both orgId, so the org can be found either way; the two-party test
        // relies on the number.
        jdbcTemplate.update("insert into yunying.org_account (id, number, mobile) values (?, ?, ?)", orgId, orgId, mobile);
        return orgId;
    }

    private BidirectionalCallResponse call(int orgId, String clientMobile) {
        MakeCallDto dto = new MakeCallDto();
        // The org is the subscriber; the called side is the anonymous user known only by its
        // mobile.
        dto.setSubscriberUserId((long) orgId);
        dto.setCalledUserId(CallService.ANONYMOUS_USER_ID);
        dto.setCalledUserMobile(clientMobile);
        return callService.bidirectionalCall(dto);
    }

    private static String ronglian(String path) {
        String server = PropertiesReader.getValue("callservice", "ronglian.server.url");
        return server.substring(0, server.indexOf("/ronglian/")) + "/ronglian/" + path;
    }

    /** The platform ends the call and gives its bill. */
    private static CallbackRecordRequest hangUp(String callSid, String byetype, int seconds) throws Exception {
        // byetype and duration are passed through as strings; record is always 1.
        String cdr = HttpClientUtils.doPost(ronglian("hangup"), Map.of("callSid", callSid, "byetype", byetype,
                "duration", String.valueOf(seconds), "record", "1"));
        // The platform's reply is parsed into the request type the service's bill callback takes.
        return JacksonUtil.str2Obj(cdr, CallbackRecordRequest.class);
    }

    private Map<String, Object> info(long callId) {
        // queryForMap throws when no row has this id.
        return jdbcTemplate.queryForMap("select * from yunying.callservice_info where id = ?", callId);
    }

    /** The bodies of the queue's messages (deleted once read). */
    private List<String> drain(String queueKey) {
        CloudQueue queue = cloudAccount.getMNSClient().getQueueRef(PropertiesReader.getValue("mns", queueKey));
        List<String> bodies = new ArrayList<>();
        // popMessage(1) waits up to one second, so the loop ends on the first empty wait; deleting
        // each message after reading keeps it from being delivered again.
        for (Message m = queue.popMessage(1); m != null; m = queue.popMessage(1)) {
            bodies.add(m.getMessageBodyAsString());
            queue.deleteMessage(m.getReceiptHandle());
        }
        return bodies;
    }

    private static boolean anyContains(List<String> bodies, String text) {
        return bodies.stream().anyMatch(b -> b.contains(text));
    }

    @Test
    void aCallBackIsPlacedAndItsBillRecordedAndQueued() throws Exception {
        // 138 followed by eight digits of a random id, e.g. id 123456789 gives 13823456789.
        String orgMobile = "138" + id() % 100_000_000;
        int orgId = org(orgMobile);
        String client = "139" + id() % 100_000_000;
        BidirectionalCallResponse res = call(orgId, client);

        // callres true means the platform accepted the call.
        assertTrue(res.isCallres());
        // The org is shown the configured display number.
        assertEquals(PropertiesReader.getValue("callservice", RLCallHelper.FROM_DISPLAY), res.getSubscriberDisplayMobile());
        Map<String, Object> placed = info(res.getCallId());
        // Status -1 marks a call the platform accepted; a refused call gets -2, as the fourth test
        // shows.
        assertEquals(-1, placed.get("status"));
        assertEquals(orgMobile, placed.get("call_subscriber_num"));
        // The month column feeds the monthly minutes check of the fourth test.
        assertEquals(DateUtil.getCurrentYM(), placed.get("month"));
        String callSid = (String) placed.get("unique_id");
        // the org is rung on its account mobile (no audited number), the client on its own
        String atPlatform = HttpClientUtils.doGet(ronglian("call"), Collections.singletonMap("callSid", callSid));
        assertTrue(atPlatform.contains("\"from\":\"" + orgMobile + "\"")
                && atPlatform.contains("\"to\":\"" + client + "\"")
                && atPlatform.contains("\"userData\":\"" + res.getCallId() + "\""), atPlatform);

        // Hang-up type 2 after 61 seconds; the callback must answer 000000.
        assertEquals("000000", callService.bidirectionalCallRecord(hangUp(callSid, "2", 61)));

        Map<String, Object> ended = info(res.getCallId());
        assertEquals(61, ended.get("duration"));
        assertEquals(CallServiceCdrStatus.CONNECTED.getCode(), ended.get("cdr_status"));
        // result holds the hang-up type of the bill.
        assertEquals(2, ended.get("result"));
        Map<String, Object> record = jdbcTemplate.queryForMap(
                "select call_status, connect_minutes, total_minutes, called_called from yunying.tx_callservice_record"
                        + " where org_id = ?", orgId);
        // 61 seconds count as 2 whole minutes, both connected and total.
        assertEquals(2, record.get("connect_minutes"));
        assertEquals(2, record.get("total_minutes"));
        assertEquals(client, record.get("called_called"));
        // The dial-back row keyed by sid holds the same 61 seconds.
        assertEquals(61, jdbcTemplate.queryForObject(
                "select duration from yunying.callservice_dial_back where unique_id = ?", Integer.class, callSid));
        // The follow-record message starts with 1$ and carries the call sid.
        assertTrue(drain("consulter.followrecord.queue").stream()
                .anyMatch(b -> b.startsWith("1$") && b.contains(callSid)));
        List<String> downloads = drain("call.recordfile.download.queue");
        // A recording download task for this sid is queued; the two contains checks may match
        // different messages.
        assertTrue(anyContains(downloads, "\"uniqueId\":\"" + callSid + "\"") && anyContains(downloads, "\"type\":4"),
                downloads.toString());
    }

    @Test
    void anUnansweredCallIsRecordedAsNotConnectedWithNoRecordingToFetch() throws Exception {
        int orgId = org("138" + id() % 100_000_000);
        BidirectionalCallResponse res = call(orgId, "139" + id() % 100_000_000);
        String callSid = (String) info(res.getCallId()).get("unique_id");

        // Hang-up type 3 after 20 seconds is the case this test treats as unanswered.
        callService.bidirectionalCallRecord(hangUp(callSid, "3", 20));

        assertEquals(CallServiceCdrStatus.LISTENER_UNCONNECT.getCode(), info(res.getCallId()).get("cdr_status"));
        // An unanswered call adds no connected minutes.
        assertEquals(0, jdbcTemplate.queryForObject(
                "select connect_minutes from yunying.tx_callservice_record where org_id = ?", Integer.class, orgId));
        // No recording download is queued for this sid.
        assertFalse(anyContains(drain("call.recordfile.download.queue"), callSid));
    }

    @Test
    void aPlacedCallCanBeCancelledButNotOnceEnded() throws Exception {
        BidirectionalCallResponse res = call(org("138" + id() % 100_000_000), "139" + id() % 100_000_000);
        String callSid = (String) info(res.getCallId()).get("unique_id");

        // Cancel takes the call id as a string and reaches the platform, which then shows the call
        // as cancelled.
        callService.cancelBidirectionalCall(res.getCallId().toString());
        assertTrue(HttpClientUtils.doGet(ronglian("call"), Collections.singletonMap("callSid", callSid))
                .contains("\"state\":\"cancelled\""));

        // After the platform ends the call, a second cancel is refused with BussinessException.
        hangUp(callSid, "1", 0);
        assertThrows(BussinessException.class, () -> callService.cancelBidirectionalCall(res.getCallId().toString()));
    }

    @Test
    void aRefusedCallStaysPendingAndAnOrgOverItsMinutesCannotCall() {
        int orgId = org("138" + id() % 100_000_000);
        // no client number: the platform refuses
        BidirectionalCallResponse refused = call(orgId, null);
        assertFalse(refused.isCallres());
        Map<String, Object> row = info(refused.getCallId());
        // Status -2 marks a refused call, and no platform sid is stored.
        assertEquals(-2, row.get("status"));
        assertNull(row.get("unique_id"));

        // A row of DEFAULT_HOLDING_SEC + 1 seconds in the current month puts the org over its
        // allowance.
        jdbcTemplate.update("insert into yunying.callservice_info (call_subscriber, duration, month) values (?, ?, ?)",
                orgId, CallService.DEFAULT_HOLDING_SEC + 1, DateUtil.getCurrentYM());
        BussinessException e = assertThrows(BussinessException.class, () -> call(orgId, "13900000000"));
        // The error code tells exhausted minutes apart from other failures.
        assertEquals(CallServiceErrorCode.TIME_EXHAUSTED, e.getErrorCode());
    }

    @Test
    void aTwoPartyCallGoesOutSignedWithTheOrgFoundByItsNumber() {
        // The org is found by number, which org() set equal to its id.
        int orgId = org("13800000000");
        long calledId = id();
        MakeCallDto dto = new MakeCallDto();
        dto.setSubscriberNumber((long) orgId);
        dto.setCallType(PartyCallType.O2S);
        dto.setCalledUserId(calledId);
        dto.setSubscriberMobile("13800000001");
        dto.setCalledUserMobile("13900000002");

        assertTrue(callService.callParty(dto));

        // The platform's list of two-party calls sits beside makecall under /calls.
        String url = PropertiesReader.getValue("callservice", "callservice.makecall.url").replace("/makecall", "/calls");
        String calls = HttpClientUtils.doGet(url, Collections.singletonMap("callSubscriber", String.valueOf(orgId)));
        // Extracts the digits of timeStamp; the greedy .* means the last timeStamp wins if several
        // calls are listed.
        String timeStamp = calls.replaceAll(".*\"timeStamp\":\"(\\d+)\".*", "$1");
        // The sign is the MD5 hex of called id, org id, timestamp, secure key, subscriber mobile
        // and called mobile, joined in that order.
        String sign = DigestUtils.md5Hex(calledId + "" + orgId + timeStamp
                + PropertiesReader.getValue("callservice", "callservice.secure.key") + "13800000001" + "13900000002");
        assertTrue(calls.contains("\"sign\":\"" + sign + "\"") && calls.contains("\"calledParty\":\"" + calledId + "\""),
                calls);

        MakeCallDto unknown = new MakeCallDto();
        unknown.setSubscriberNumber((long) id());
        unknown.setCallType(PartyCallType.O2S);
        unknown.setCalledUserId(calledId);
        // A subscriber number with no org account is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> callService.callParty(unknown));
    }
}
