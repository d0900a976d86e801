/*
 * Integration tests for the marketing services: draws, votes, referral activities, common activity
 * sharing and group SMS. Each test builds a fresh org through org(), with org info, a vip-6
 * account and an authorized WeChat app whose app id is "app" plus the org id, then adds fans and
 * activities through the services or JdbcTemplate. Draw and vote helpers also write the activity's
 * cache and status into Redis before a test uses them. Mails are checked through SentMails by an
 * address unique to the test, so earlier sends do not interfere.
 */
package com.ixtavan.tianxiao.biz.marketing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.biz.marketing.activity.service.ShareActivityService;
import com.ixtavan.tianxiao.biz.marketing.draw.service.BizDrawActivityService;
import com.ixtavan.tianxiao.biz.marketing.draw.service.DrawActivityRenderService;
import com.ixtavan.tianxiao.biz.marketing.draw.service.ShareDrawActivityService;
import com.ixtavan.tianxiao.biz.marketing.dto.SmsSendResponse;
import com.ixtavan.tianxiao.biz.marketing.referral.service.BizReferralService;
import com.ixtavan.tianxiao.biz.marketing.referral.service.ReferralBizService;
import com.ixtavan.tianxiao.biz.marketing.smsGroupSend.service.TxMarktingSmsService;
import com.ixtavan.tianxiao.biz.marketing.vote.service.BizVoteService;
import com.ixtavan.tianxiao.biz.marketing.vote.service.VoteActivityShareService;
import com.ixtavan.tianxiao.biz.marketing.vote.service.VoteBizService;
import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.SentMails;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRenderDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawResult;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.PrizeInfoDto;
import com.ixtavan.tianxiao.sal.marketing.draw.enums.DrawCode;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawService;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralRequest;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralResponse;
import com.ixtavan.tianxiao.sal.marketing.referral.service.ReferralRecordService;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.RecordRespDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.StudentDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteOptionDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;
import com.ixtavan.tianxiao.sal.marketing.vote.enums.VotedCode;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatStandIn;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The marketing activities of the biz layer: a draw set up, drawn, rendered and shared; a vote cast, counted and
 * mailed; a referral page and its exports; a common activity shared; the marketing SMS; and the rules behind them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MarketingActivitiesTest {

    /**
     * Milliseconds in a day (86,400,000); the draw and vote windows are built from it.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired private BizDrawActivityService bizDraw;
    @Autowired private DrawActivityRenderService drawRender;
    @Autowired private ShareDrawActivityService shareDraw;
    @Autowired private DrawService drawService;
    @Autowired private BizVoteService bizVote;
    @Autowired private VoteBizService voteBiz;
    @Autowired private VoteActivityShareService voteShare;
    @Autowired private BizReferralService bizReferral;
    @Autowired private ReferralBizService referralBiz;
    @Autowired private ReferralRecordService referralRecordService;
    @Autowired private ShareActivityService shareActivity;
    @Autowired private TxMarktingSmsService smsService;
    @Autowired private RedisService redisService;
    @Autowired private JdbcTemplate jdbc;

    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /** A platinum org with a profile and a WeChat service account authorised at the WeChat stand-in. */
    private long org() throws Exception {
        int orgId = id();
        // The shortname, not the name, is what the rendered pages and prizes are expected to
        // return as orgName.
        jdbc.update("insert into yunying.org_info (org_id, name, shortname) values (?, ?, ?)", orgId, "测试机构" + orgId, "机构" + orgId);
        jdbc.update("insert into yunying.tx_account (org_id, vip_level, status, isdel) values (?, 6, 1, 0)", orgId);
        String authorize = "{\"appid\":\"app" + orgId + "\",\"user_name\":\"gh_" + orgId + "\",\"service_type\":2,\"verify_type\":0}";
        // Posts an authorization for the app id and keeps the returned JSON; its
        // authorizer_refresh_token is stored below with the org's authorization row.
        JSONObject authorized = JSONObject.fromObject(WechatStandIn.post("authorize", authorize));
        jdbc.update("insert into yunying.org_wechat_authorizer_info (org_id, authorizer_app_id, service_type, verify_type, is_del)"
                + " values (?, ?, 2, 0, 0)", orgId, "app" + orgId);
        jdbc.update("insert into yunying.org_wechat_authorization_info (org_id, authorizer_app_id, authorizer_refresh_token, is_del)"
                + " values (?, ?, ?, 0)", orgId, "app" + orgId, authorized.getString("authorizer_refresh_token"));
        return orgId;
    }

    private String fan(long orgId, int subscribe) {
        // subscribe 1 makes the fan a follower of the org's account, 0 not; the open id is random,
        // so each call yields a new fan with no draws or votes yet.
        String openId = "open" + id();
        jdbc.update("insert into yunying.org_wechat_fans (authorizer_app_id, open_id, nick, subscribe) values (?, ?, 'nick', ?)",
                "app" + orgId, openId, subscribe);
        return openId;
    }

    /** The template of that id (the draws' 99 and the votes' 201, which their share services look up by). */
    private void template(int id) {
        // insert ignore keeps the first row when the id exists already, so every test can call
        // this for 99 or 201; type_id is set equal to the id.
        jdbc.update("insert ignore into yunying.tx_activity_template (id, type_id, name, thumb_nail, url, status)"
                + " values (?, ?, 'tpl', 'http://localhost/t.jpg', '/activity.html?', 1)", id, id);
    }

    /** A draw of one prize won at the given percent, perDay draws a fan, from startOffset (ms from now) for two days. */
    private long draw(long orgId, int perDay, long startOffset, int infoFillStatus, int probability) {
        template(99);
        // One prize with 10 in stock and a limit of 10; probability is a percent, so 100 wins
        // every draw and 0 never wins, as the tests expect.
        PrizeInfoDto prize = new PrizeInfoDto();
        prize.setGrade(1);
        prize.setName("奖品1");
        prize.setProbability(probability);
        prize.setNumber(10);
        prize.setCountLimit(10);
        DrawActivityRequest request = new DrawActivityRequest();
        request.setOrgId(orgId);
        request.setName("抽奖" + orgId);
        request.setTemplateId(99);
        // With infoFillStatus 2 a draw without fan info returns INFO_LOSE; with 1 it does not ask
        // for info.
        request.setInfoFillStatus(infoFillStatus);
        request.setCountLimit(perDay);
        request.setStartTime(System.currentTimeMillis() + startOffset);
        // The window is two days long, starting startOffset ms from now: -DAY puts now inside it,
        // DAY puts its start a day ahead.
        request.setEndTime(System.currentTimeMillis() + startOffset + 2 * DAY);
        request.setPrizeList(Collections.singletonList(prize));
        long activityId = bizDraw.addDrawActivity(request).getActivityId();
        // Redis outlives the database: cache and status as the program sets them for this id
        redisService.setDrawActivityBase(activityId, drawService.getDrawCacheDtoFromDbById(activityId));
        // Status 0 is written under the draw type for this activity id.
        redisService.setchangeActivityStatus(activityId, TemplateTypeCategory.DRAW_TYPE.getType(), 0);
        return activityId;
    }

    private long vote(long orgId, int countLimit, String first, String second) {
        template(201);
        VoteInfoRequest request = new VoteInfoRequest();
        request.setName("投票" + orgId);
        request.setTemplateId(201);
        request.setCountLimit(countLimit);
        request.setIsVotedByDay(0);
        // As with draws, infoFillStatus 2 makes a vote without fan info return INFO_LOSE, as the
        // second vote test shows.
        request.setInfoFillStatus(2);
        request.setStartTime(System.currentTimeMillis() - DAY);
        request.setEndTime(System.currentTimeMillis() + DAY);
        // Two options built as a JSON array; the option names are put in as given.
        request.setVoteOptions("[{\"name\":\"" + first + "\"},{\"name\":\"" + second + "\"}]");
        long activityId = bizVote.addVote(request, orgId).getActivityId();
        // Unlike draw(), the vote's base cache is written with null instead of a value read from
        // the database.
        redisService.setVoteActivityBase(activityId, null);
        redisService.setchangeActivityStatus(activityId, TemplateTypeCategory.VOTE_TYPE.getType(), 0);
        return activityId;
    }

    private static VoteInfoRequest export(long activityId, long orgId) {
        VoteInfoRequest request = new VoteInfoRequest();
        request.setActivityId(activityId);
        request.setOrgId(orgId);
        // The address is unique per activity, so SentMails.to returns only this export's mails.
        request.setEmail("vote" + activityId + "@mail.example");
        return request;
    }

    private DrawActivityRequest fanOf(long activityId, String openId) {
        DrawActivityRequest request = new DrawActivityRequest();
        request.setActivityId(activityId);
        request.setWechatOpenId(openId);
        return request;
    }

    @Test
    void aDrawIsSetUpDrawnRenderedAndShared() throws Exception {
        long orgId = org();
        String openId = fan(orgId, 1);
        // Two draws a day, running since yesterday, no info needed, always winning.
        long activityId = draw(orgId, 2, -DAY, 1, 100);

        DrawResult result = bizDraw.draw(activityId, openId, null, null);
        assertEquals(DrawCode.SUCCESS.getCode(), result.getCode());
        assertEquals("奖品1", bizDraw.getPrize(result.getDrawId()).get("name"));
        assertEquals("机构" + orgId, drawRender.getPrize(result.getDrawId()).get("orgName"));

        DrawActivityRenderDto page = bizDraw.renderDrawActivity(fanOf(activityId, openId));
        assertEquals("抽奖" + orgId, page.getName());
        assertEquals("机构" + orgId, page.getOrgName());
        // One of the fan's two daily draws is used; a new fan checked through the other render
        // service still has 2.
        assertEquals(Integer.valueOf(1), page.getRemainCount());
        assertEquals(Integer.valueOf(2), drawRender.renderDrawActivity(fanOf(activityId, fan(orgId, 1))).getRemainCount());

        ShareDto share = bizDraw.getShareInfo(activityId, orgId);
        assertEquals("抽奖" + orgId, share.getTitle());
        // The share URL carries the org's WeChat app id.
        assertTrue(share.getShareUrl().contains("app" + orgId), share.getShareUrl());
        ShareDto shared = shareDraw.getShareInfo(activityId, orgId);
        assertEquals(share.getShareUrl(), shared.getShareUrl());
        assertEquals("抽奖" + orgId, shared.getTitle());
    }

    @Test
    void drawsNeedTheFansInfoAFollowerTimeAndAnUndeletedActivity() throws Exception {
        long orgId = org();
        // One draw a day, fan info required, probability 0.
        long withInfo = draw(orgId, 1, -DAY, 2, 0);
        String openId = fan(orgId, 0);
        // The fan does not follow the account, yet on this info-collecting draw gets INFO_LOSE and
        // then UN_WIN, not UN_BIND as on the draw below.
        assertEquals(DrawCode.INFO_LOSE.getCode(), bizDraw.draw(withInfo, openId, null, null).getCode());
        assertEquals(DrawCode.UN_WIN.getCode(), bizDraw.draw(withInfo, openId, "{\"name\":\"n\"}", null).getCode());
        // The INFO_LOSE attempt did not use the day's single draw, but the UN_WIN one did, so the
        // third attempt hits LIMIT_COUNT.
        assertEquals(DrawCode.LIMIT_COUNT.getCode(), bizDraw.draw(withInfo, openId, null, null).getCode());

        long open = draw(orgId, 5, -DAY, 1, 100);
        DrawResult unfollowed = bizDraw.draw(open, fan(orgId, 0), null, null);
        assertEquals(DrawCode.UN_BIND.getCode(), unfollowed.getCode());
        // A non-follower gets UN_BIND together with a QR code URL.
        assertNotNull(unfollowed.getQrcodeUrl());
        // This draw starts a day from now, so a follower gets NOT_START.
        assertEquals(DrawCode.NOT_START.getCode(), bizDraw.draw(draw(orgId, 5, DAY, 1, 100), fan(orgId, 1), null, null).getCode());

        bizDraw.deleteDrawActivity(open);
        // A fresh follower is used so the result reflects only the deletion.
        assertEquals(DrawCode.DELETE.getCode(), bizDraw.draw(open, fan(orgId, 1), null, null).getCode());
    }

    @Test
    void aVoteIsCastRenderedMailedAndShared() throws Exception {
        long orgId = org();
        long activityId = vote(orgId, 2, "甲", "乙");
        String openId = fan(orgId, 1);
        // Rendering returns the options with their ids; the first one is voted on below.
        VoteRenderDto page = voteBiz.renderVoteActivity(activityId, openId);
        long first = page.getVoteOptions().get(0).getId();

        assertEquals(VotedCode.SUCCESS.code, bizVote.vote(activityId, first, openId, "{\"name\":\"n\"}", null).getCode());
        // The limit is 2, yet a second vote for the same option is refused as REPEAT_VOTE.
        assertEquals(VotedCode.REPEAT_VOTE.code, bizVote.vote(activityId, first, openId, null, null).getCode());
        VoteOptionDto counted = bizVote.renderVoteActivity(activityId, openId).getVoteOptions().get(0);
        assertEquals(Integer.valueOf(1), counted.getVoteNum());
        assertEquals("机构" + orgId, bizVote.renderVoteActivity(activityId, openId).getOrgName());

        VoteInfoRequest export = export(activityId, orgId);
        assertEquals(TupleUtil.OK, voteBiz.exportVoteResult(export).first.intValue());
        // The export mails the results, and the first mail to the address carries the vote-results
        // subject.
        assertEquals(ConstantEnums.MAILBOX_VOTE_SUBJECT_RESULT.value(), SentMails.to(export.getEmail()).getJSONObject(0).getString("subject"));

        ShareDto share = voteShare.getShareInfo(activityId, orgId);
        assertEquals("投票" + orgId, share.getTitle());
        // The vote share content is the fixed slogan, not the activity name.
        assertEquals(ConstantEnums.VOTE_SLOGAN.value(), share.getContent());
        // The vote share service and bizVote give the same share URL.
        assertEquals(share.getShareUrl(), bizVote.getShareInfo(activityId, orgId).getShareUrl());
    }

    @Test
    void votesKeepToTheLimitTheOptionsAndTheActivity() throws Exception {
        long orgId = org();
        // Two options with the same name are refused with a BussinessException.
        assertThrows(BussinessException.class, () -> vote(orgId, 1, "甲", "甲"));
        long activityId = vote(orgId, 1, "甲", "乙");
        VoteInfoRequest export = export(activityId, orgId);
        // Exporting a vote that has no votes yet returns NO_OK.
        assertEquals(TupleUtil.NO_OK, bizVote.exportVoteResult(export).first.intValue());

        String openId = fan(orgId, 0);
        VoteRenderDto page = bizVote.renderVoteActivity(activityId, openId);
        long first = page.getVoteOptions().get(0).getId();
        long second = page.getVoteOptions().get(1).getId();
        // The vote services answer missing info and the limit with DrawCode codes, not VotedCode
        // ones.
        assertEquals(DrawCode.INFO_LOSE.getCode(), bizVote.vote(activityId, first, openId, null, null).getCode());
        assertEquals(VotedCode.SUCCESS.code, bizVote.vote(activityId, first, openId, "{\"name\":\"n\"}", null).getCode());
        // With a limit of 1, the vote for the other option hits LIMIT_COUNT.
        assertEquals(DrawCode.LIMIT_COUNT.getCode(), bizVote.vote(activityId, second, openId, null, null).getCode());

        bizVote.deleteVoteActivity(activityId, orgId);
        // After the delete, even a new fan with info gets DELETE.
        assertEquals(VotedCode.DELETE.code, bizVote.vote(activityId, second, fan(orgId, 0), "{}", null).getCode());
    }

    /** A running referral activity of the org with one gift; its id. */
    private long referral(long orgId, String gift) {
        // Status 1 and del_status 0, with a window of a day either side of now and template 301.
        jdbc.update("insert into yunying.tx_activity_referral (org_id, title, template_id, start_time, end_time, status, del_status,"
                + " create_time, update_time) values (?, '推荐有礼', 301, now() - interval 1 day, now() + interval 1 day, 1, 0, now(), now())", orgId);
        // The activity id is read back as the largest one of the fresh org; the gift is then
        // attached to it.
        long activityId = jdbc.queryForObject("select max(activity_id) from yunying.tx_activity_referral where org_id = ?", Long.class, orgId);
        jdbc.update("insert into yunying.tx_activity_referral_gift (activity_id, type, gift_desc) values (?, 1, ?)", activityId, gift);
        return activityId;
    }

    @Test
    void aReferralPageIsRenderedSharedAndItsCustomersMailed() throws Exception {
        long orgId = org();
        long activityId = referral(orgId, "课程一节");
        ReferralRequest request = new ReferralRequest();
        request.setActivityId(activityId);
        request.setOrgId(orgId);
        request.setEmail("referral" + orgId + "@mail.example");

        ReferralResponse page = bizReferral.renderActivity(request);
        assertEquals("推荐有礼", page.getTitle());
        assertEquals("机构" + orgId, page.getOrgName());
        assertEquals("课程一节", page.getGifts().get(0).getGiftDesc());
        // The org QR code URL begins with the org home page URL constant.
        assertTrue(referralBiz.renderActivity(request).getOrgQrCodeUrl().startsWith(ConstantEnums.ORG_HOME_PAGE_URL.value()));
        assertEquals(Config.DOMAIN + "/referral.html?activityId=" + activityId, bizReferral.getShareInfo(activityId, orgId).getShareUrl());
        assertEquals("机构" + orgId, referralBiz.findReferralOrgInfo(activityId).getOrgName());

        // With no referral records the customer export returns NO_OK.
        assertEquals(TupleUtil.NO_OK, bizReferral.exportCustomerList(request).first.intValue());
        ReferralRecord record = new ReferralRecord();
        record.setActivityId(activityId);
        record.setBrokerName("老王");
        record.setBrokerPhone("13800000001");
        record.setAccountNum("wang@pay");
        record.setReferralName("小李");
        record.setReferralPhone("1" + id());
        referralRecordService.addReferralRecord(record);
        // After one record the export succeeds and sends its mail to the request's address.
        assertEquals(TupleUtil.OK, referralBiz.exportCustomerList(request).first.intValue());
        assertEquals("转介绍客户列表导出", SentMails.to(request.getEmail()).getJSONObject(0).getString("subject"));
        request.setOrgId((long) id());
        // With an org id that does not own the activity, exportBrokerList returns 400.
        assertEquals(400, bizReferral.exportBrokerList(request).first.intValue());
    }

    @Test
    void theCommissionsToPayOfTheBrokersAreMailed() throws Exception {
        long orgId = org();
        long activityId = referral(orgId, "50");
        // The one gift of this activity, given to each broker below through setBrokerGift.
        long giftId = jdbc.queryForObject("select max(id) from yunying.tx_activity_referral_gift where activity_id = ?", Long.class, activityId);
        for (String phone : new String[] {"13800000011", "13800000012"}) {
            ReferralRecord record = new ReferralRecord();
            record.setActivityId(activityId);
            record.setBrokerName("经纪人" + phone);
            record.setBrokerPhone(phone);
            record.setReferralName("小李");
            record.setReferralPhone("1" + id());
            referralRecordService.addReferralRecord(record);
            referralRecordService.setBrokerGift(record.getId(), giftId, orgId);
        }
        // Both the settled and the to-settle month are set to the current month, the month the
        // records are made in.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        ReferralRequest request = new ReferralRequest();
        request.setActivityId(activityId);
        request.setOrgId(orgId);
        request.setEmail("commission" + orgId + "@mail.example");
        request.setSettleMentedMonth(month);
        request.setNeedSettleMentedMonth(month);

        assertEquals(TupleUtil.OK, bizReferral.exportToPayAmountList(request).first.intValue());
        JSONObject mail = SentMails.to(request.getEmail()).getJSONObject(0);
        assertEquals("转介绍佣金结算列表导出", mail.getString("subject"));
        // The attachment name is expected to hold the month and 2, the number of brokers set up
        // here.
        assertEquals(month + "_2_.xls", mail.getJSONArray("attachments").getJSONObject(0).getString("name"));
    }

    @Test
    void aMonthOfMoreBrokersThanAPageIsMailedWhole() throws Exception {
        long orgId = org();
        long activityId = referral(orgId, "50");
        long giftId = jdbc.queryForObject("select max(id) from yunying.tx_activity_referral_gift where activity_id = ?", Long.class, activityId);
        ReferralRequest request = new ReferralRequest();
        request.setActivityId(activityId);
        request.setOrgId(orgId);
        request.setSettleMentedMonth(new SimpleDateFormat("yyyy-MM").format(new Date()));
        request.setNeedSettleMentedMonth(request.getSettleMentedMonth());
        // Attachment size of each round's mail; the second mail is sent to a new address.
        long[] sizes = new long[2];
        for (int round = 0; round < 2; round++) {
            // 20 brokers (one page), then 2 more; names long enough that 2 rows outgrow the sheet's 512-byte blocks
            for (int i = round * 20; i < 20 + round * 2; i++) {
                ReferralRecord record = new ReferralRecord();
                record.setActivityId(activityId);
                record.setBrokerName("经".repeat(250) + (10 + i));
                // 13,900,000,000 + i is beyond int, hence the long literal; each broker gets a
                // distinct phone.
                record.setBrokerPhone(String.valueOf(13_900_000_000L + i));
                record.setReferralName("小李");
                record.setReferralPhone("1" + id());
                referralRecordService.addReferralRecord(record);
                referralRecordService.setBrokerGift(record.getId(), giftId, orgId);
            }
            request.setEmail("payout" + round + "_" + orgId + "@mail.example");
            assertEquals(TupleUtil.OK, bizReferral.exportToPayAmountList(request).first.intValue());
            sizes[round] = SentMails.to(request.getEmail()).getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getLong("size");
        }
        // A larger second attachment shows the brokers past the first page were written too.
        assertTrue(sizes[1] > sizes[0], Arrays.toString(sizes));
    }

    @Test
    void aCommonActivityIsSharedWithItsPage() throws Exception {
        long orgId = org();
        // switcher 1 and isdel 0; the id is read back as the fresh org's largest activity id.
        jdbc.update("insert into yunying.tx_activity (org_id, title, type, switcher, isdel) values (?, '开放日', 1, 1, 0)", orgId);
        long activityId = jdbc.queryForObject("select max(id) from yunying.tx_activity where org_id = ?", Long.class, orgId);
        ShareDto share = shareActivity.getShareInfo(activityId, orgId);
        assertEquals("开放日", share.getTitle());
        assertTrue(share.getContent().contains("开放日"));
        // The share URL is Config.DOMAIN plus the activity page with the activity id.
        assertEquals(Config.DOMAIN + "/activity.html?activityId=" + activityId, share.getShareUrl());
    }

    @Test
    void marketingSmsGoesOncePerMobileAndCountsAgainstTheMonth() throws Exception {
        long orgId = org();
        // A new org has the full system_limit left.
        assertEquals(RecordRespDto.system_limit, smsService.leftSmsCount(orgId).intValue());
        // id() / 100 lies between 1,000,000 and 19,999,999, so the number is random with 10 or 11
        // digits.
        String mobile = "139" + id() / 100;
        List<StudentDto> students = Arrays.asList(new StudentDto(), new StudentDto(), new StudentDto());
        for (int i = 0; i < 3; i++) {
            students.get(i).setId((long) i);
            // The first two students share one mobile, the third has another.
            students.get(i).setMobile(i < 2 ? mobile : "138" + id() / 100);
        }
        assertEquals(SmsSendResult.SUCCESS, smsService.sendSmsMessage(orgId, students, "周末开课").getResult());
        // Three students but two distinct mobiles, so 2 messages count against the month.
        assertEquals(RecordRespDto.system_limit - 2, smsService.leftSmsCount(orgId).intValue());
        // The same students with empty content give FAILED.
        assertEquals(SmsSendResult.FAILED, smsService.sendSmsMessage(orgId, students, "").getResult());
    }

    @Test
    void aStudentWithoutAMobileIsReportedAsAFailedSend() throws Exception {
        long orgId = org();
        List<StudentDto> students = Arrays.asList(new StudentDto(), new StudentDto());
        students.get(0).setId(1L);
        students.get(0).setMobile("137" + id() / 100);
        students.get(1).setId(2L);
        // The second student has no mobile; the send still succeeds and lists only that student's
        // id (2) among the failures.
        SmsSendResponse sent = smsService.sendSmsMessage(orgId, students, "周末开课");
        assertEquals(SmsSendResult.SUCCESS, sent.getResult());
        assertEquals(Collections.singletonList(2L), sent.getFailureIds());
    }
}
