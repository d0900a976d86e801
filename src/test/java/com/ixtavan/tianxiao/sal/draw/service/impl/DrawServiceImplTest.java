/*
 * Runs the lottery draw service end to end in a live Spring Boot context, backed by its database,
 * Redis and captured mail. Each test builds its own org with org(), fans with fan() and draws with
 * draw(), so tests share no rows. Random ids keep separate tests and runs apart. A draw is first
 * created through addDrawActivity, and its cache is written to Redis before any drawService.draw
 * call. Each outcome is compared with a DrawCode value. Wins are then checked through the winner
 * service, activityDetail and the cache DTO rebuilt from the database, and exports are checked by
 * reading mails back with SentMails.to.
 */
package com.ixtavan.tianxiao.sal.draw.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.draw.enums.DrawCode;
import com.ixtavan.tianxiao.sal.draw.service.DrawService;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.SentMails;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawResult;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.PrizeInfoDto;
import com.ixtavan.tianxiao.sal.marketing.draw.service.WinnerService;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatStandIn;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The lottery (the draw service of sal.draw, bean lotteryDrawService): create a draw, draw for a fan, the rules of
 * a draw, and the mailed exports, received by the SMTP stand-in.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DrawServiceImplTest {

    /**
     * One day in milliseconds, 86,400,000. The trailing 1000L makes the last multiplication long,
     * so offsets such as 2 * DAY stay long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private DrawService drawService;
    /**
     * Another DrawService type, from the marketing package. It rebuilds a draw's cache DTO from
     * the database, both to seed Redis in draw() and to read per-prize win counts after a draw.
     */
    @Autowired
    private com.ixtavan.tianxiao.sal.marketing.draw.service.DrawService drawCache;
    @Autowired
    private WinnerService winnerService;
    @Autowired
    private RedisService redisService;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private AuthorizationInfoDao authorizationInfoDao;
    @Autowired
    private FansDao fansDao;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Picks a random int in [100,000,000, 2,000,000,000), below Integer.MAX_VALUE (2,147,483,647).
     * It is used for org ids and open ids, so rows from different tests or runs rarely collide.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /** An org with a profile and a WeChat account (a verified service account that authorised the platform at the
     * WeChat stand-in, where the draws' QR codes are made). */
    private long org() throws Exception {
        int orgId = id();
        OrgInfo info = new OrgInfo();
        info.setOrgId(orgId);
        info.setName("测试机构" + orgId);
        info.setShortName("机构" + orgId);
        orgInfoDao.save(info);
        // The service_type 2 and verify_type 0 sent here are repeated on the saved account below,
        // so the two must be changed together.
        JSONObject authorize = new JSONObject();
        authorize.put("appid", "app" + orgId);
        authorize.put("user_name", "gh_" + orgId);
        authorize.put("service_type", 2);
        authorize.put("verify_type", 0);
        // The JSON reply of the "authorize" call carries authorizer_refresh_token, which is stored
        // on the authorization row so the service can act for this account.
        JSONObject authorized = JSONObject.fromObject(WechatStandIn.post("authorize", authorize.toString()));
        AuthorizerInfo account = new AuthorizerInfo();
        account.setOrgId(orgId);
        account.setAuthorizerAppId("app" + orgId);
        account.setServiceType(2);
        account.setVerifyType(0);
        account.setQrcodeUrl("http://localhost/qr/" + orgId + ".jpg");
        account.setIsDel(0);
        authorizerInfoDao.save(account);
        AuthorizationInfo authorization = new AuthorizationInfo();
        authorization.setOrgId(orgId);
        authorization.setAuthorizerAppId("app" + orgId);
        authorization.setAuthorizerRefreshToken(authorized.getString("authorizer_refresh_token"));
        authorization.setIsDel(0);
        authorizationInfoDao.save(authorization);
        return orgId;
    }

    /**
     * Ties the fan to the org through the app id "app" + orgId. Subscribe 1 marks a follower.
     * Subscribe 0 makes draw answer UN_BIND, and so does a fan of another org's account.
     */
    private String fan(long orgId, int subscribe) {
        Fans fans = new Fans();
        fans.setAuthorizerAppId("app" + orgId);
        fans.setOpenId("open" + id());
        fans.setNick("nick");
        fans.setSubscribe(subscribe);
        fansDao.save(fans);
        return fans.getOpenId();
    }

    /**
     * Probability 100 wins on every draw in these tests and 0 never wins. Number is fixed at 10.
     * The total argument becomes countLimit, the prize stock: with a total of 1, the second winner
     * gets UN_WIN.
     */
    private static PrizeInfoDto prize(int grade, int probability, int total) {
        PrizeInfoDto prize = new PrizeInfoDto();
        prize.setGrade(grade);
        prize.setName("奖品" + grade);
        prize.setProbability(probability);
        prize.setNumber(10);
        prize.setCountLimit(total);
        return prize;
    }

    /** A draw of the org made through the service, running from startOffset (ms from now) for two days. */
    private long draw(long orgId, int perDay, long startOffset, PrizeInfoDto... prizes) throws Exception {
        // Inserts a template row of type 99 straight through JDBC. The value Rows.insert returns
        // becomes the template id, cast to int for the request.
        long templateId = Rows.insert(jdbc, "insert into yunying.tx_activity_template (type_id, name, thumb_nail, url, status)"
                + " values (99, 'draw', 'http://localhost/t.jpg', '/draw.html?templateId=1&', 1)");
        DrawActivityRequest request = new DrawActivityRequest();
        request.setOrgId(orgId);
        request.setName("抽奖");
        request.setIntroduction("每天可抽" + perDay + "次");
        request.setTemplateId((int) templateId);
        request.setInfoFillStatus(1);
        // Sets the draws allowed per fan per day. With 1, a fan's second draw gets LIMIT_COUNT.
        request.setCountLimit(perDay);
        // With startOffset -DAY the draw began a day ago and ends a day from now. With +DAY it has
        // not begun, so draw answers NOT_START.
        request.setStartTime(System.currentTimeMillis() + startOffset);
        request.setEndTime(System.currentTimeMillis() + startOffset + 2 * DAY);
        List<PrizeInfoDto> list = new ArrayList<>();
        for (PrizeInfoDto prize : prizes) {
            list.add(prize);
        }
        request.setPrizeList(list);
        // The response of addDrawActivity carries the id of the new draw, which every later call
        // uses.
        long activityId = drawService.addDrawActivity(request).getActivityId();
        // the draw cache in Redis as the program loads it (a cache of an earlier database would be stale)
        redisService.setDrawActivityBase(activityId, drawCache.getDrawCacheDtoFromDbById(activityId));
        return activityId;
    }

    @Test
    void drawGivesAPrizeAndRecordsTheWinner() throws Exception {
        long orgId = org();
        String openId = fan(orgId, 1);
        long activityId = draw(orgId, 3, -DAY, prize(1, 100, 5));

        // One prize with probability 100 and stock 5, drawn once by a following fan, must win
        // grade 1.
        DrawResult result = drawService.draw(activityId, openId);
        assertEquals(DrawCode.SUCCESS.getCode(), result.getCode());
        assertEquals(Integer.valueOf(1), result.getGrade());
        assertEquals("奖品1", result.getName());

        // The winner list, read with a null second argument, must hold this very draw under the
        // same drawId and open id.
        assertEquals(result.getDrawId(), winnerService.getWinnerList(activityId, null).get(0).getDrawId());
        assertEquals(openId, winnerService.getWinnerList(activityId, null).get(0).getWechatOpenId());
        DrawActivityDetail detail = detail(activityId);
        // The detail counts one winner and one participating user, and the prize's own win number
        // is 1.
        assertEquals(Integer.valueOf(1), detail.getWinnerCount());
        assertEquals(Integer.valueOf(1), detail.getUserCount());
        assertEquals(Integer.valueOf(1), detail.getPrizeList().get(0).getWinNum());
        // The win count is read from the database-built cache DTO, not from Redis, so the win must
        // have been persisted.
        assertEquals(1, drawCache.getDrawCacheDtoFromDbById(activityId).getPrizes()[0].getWinNum().intValue());
    }

    @Test
    void drawKeepsToTheDailyCountAndThePrizeStock() throws Exception {
        long orgId = org();
        // The first draw allows one try a day, so the same fan is refused on the second call.
        long once = draw(orgId, 1, -DAY, prize(1, 100, 5));
        String fan = fan(orgId, 1);
        assertEquals(DrawCode.SUCCESS.getCode(), drawService.draw(once, fan).getCode());
        assertEquals(DrawCode.LIMIT_COUNT.getCode(), drawService.draw(once, fan).getCode());

        // Stock 1 with a daily count of 5: each call uses a fresh fan, so the daily count cannot
        // be why the second fan gets UN_WIN. An empty stock gives UN_WIN rather than a separate
        // code.
        long onePrize = draw(orgId, 5, -DAY, prize(1, 100, 1));
        assertEquals(DrawCode.SUCCESS.getCode(), drawService.draw(onePrize, fan(orgId, 1)).getCode());
        assertEquals(DrawCode.UN_WIN.getCode(), drawService.draw(onePrize, fan(orgId, 1)).getCode());

        // Probability 0 loses even with stock left, and the detail must then show no winner.
        long noChance = draw(orgId, 5, -DAY, prize(1, 0, 5));
        assertEquals(DrawCode.UN_WIN.getCode(), drawService.draw(noChance, fan(orgId, 1)).getCode());
        assertEquals(Integer.valueOf(0), detail(noChance).getWinnerCount());
    }

    @Test
    void drawAsksUnfollowedFansToFollowAndRefusesClosedOrComingDraws() throws Exception {
        long orgId = org();
        long activityId = draw(orgId, 5, -DAY, prize(1, 100, 5));
        // A non-following fan of the right org is refused with UN_BIND, and the reply carries a QR
        // code to follow.
        DrawResult unfollowed = drawService.draw(activityId, fan(orgId, 0));
        assertEquals(DrawCode.UN_BIND.getCode(), unfollowed.getCode());
        // the draw's own QR code, made at WeChat and kept in the storage
        assertTrue(unfollowed.getQrcodeUrl().startsWith(PropertiesReader.getValue("upload", "img.server")));
        // A following fan, but of another org's account, is still UN_BIND for this draw.
        assertEquals(DrawCode.UN_BIND.getCode(), drawService.draw(activityId, fan(org(), 1)).getCode());

        // Setting status 0 through modifyStatus closes the draw. It must return true, and any
        // later draw answers CLOSED.
        DrawActivityRequest close = new DrawActivityRequest();
        close.setActivityId(activityId);
        close.setOrgId(orgId);
        close.setStatus(0);
        assertTrue(drawService.modifyStatus(close));
        assertEquals(DrawCode.CLOSED.getCode(), drawService.draw(activityId, fan(orgId, 1)).getCode());

        long coming = draw(orgId, 5, DAY, prize(1, 100, 5));
        assertEquals(DrawCode.NOT_START.getCode(), drawService.draw(coming, fan(orgId, 1)).getCode());
    }

    @Test
    void winnerListIsMailedToTheOrg() throws Exception {
        long orgId = org();
        long activityId = draw(orgId, 5, -DAY, prize(1, 100, 5));
        String openId = fan(orgId, 1);
        // One winning draw gives the winner list a row, so the export has data to mail.
        drawService.draw(activityId, openId);
        DrawActivityRequest request = new DrawActivityRequest();
        request.setActivityId(activityId);
        request.setOrgId(orgId);
        request.setEmail("org" + orgId + "@mail.example");

        // The first element of the TwoTuple is the status, compared with TupleUtil.OK.
        TwoTuple<Integer, String> sent = drawService.exportWinnerList(request);
        assertEquals(TupleUtil.OK, sent.first.intValue());
        JSONArray mails = SentMails.to(request.getEmail());
        assertEquals(1, mails.size());
        JSONObject mail = mails.getJSONObject(0);
        assertEquals(ConstantEnums.MAILBOX_DRAW_SUBJECT_WINNER.value(), mail.getString("subject"));
        // The mail text names the org by the short name set in org(), and the attachment name
        // begins with the activity id and an underscore.
        assertTrue(mail.getString("text").contains("机构" + orgId));
        assertTrue(mail.getJSONArray("attachments").getJSONObject(0).getString("name").startsWith(activityId + "_"));
    }

    @Test
    void exportsNeedDataAndKeepToTheDailyMailCount() throws Exception {
        long orgId = org();
        long activityId = draw(orgId, 5, -DAY, prize(1, 100, 5));
        DrawActivityRequest request = new DrawActivityRequest();
        request.setActivityId(activityId);
        request.setOrgId(orgId);
        request.setEmail("org" + orgId + "@mail.example");
        // Before anyone draws there are no users, so the export fails with NO_OK.
        assertEquals(TupleUtil.NO_OK, drawService.exportUserList(request).first.intValue());

        drawService.draw(activityId, fan(orgId, 1));
        int limit = Integer.parseInt(ConstantEnums.EMAIL_COUNT_LIMIT.value());
        // Raises the org's daily user-export count in Redis limit - 1 times, each call returning
        // true. For example, with a limit of 3 it adds two, the next export is the third and
        // succeeds, and the fourth is refused.
        for (int i = 1; i < limit; i++) {
            assertTrue(redisService.addOrgEmailCount(orgId, activityId, TemplateTypeCategory.DRAW_TYPE.getTypeId(), EmailType.USER));
        }
        assertEquals(TupleUtil.OK, drawService.exportUserList(request).first.intValue());
        // Only one mail arrives, because the counts added in Redis never sent anything.
        assertEquals(1, SentMails.to(request.getEmail()).size());
        TwoTuple<Integer, String> refused = drawService.exportUserList(request);
        assertEquals(TupleUtil.NO_OK, refused.first.intValue());
        // The refusal message names the daily limit.
        assertTrue(refused.second.contains(String.valueOf(limit)));
    }

    /**
     * Reads a draw's detail with only the activity id set on the request.
     */
    private DrawActivityDetail detail(long activityId) {
        DrawActivityRequest request = new DrawActivityRequest();
        request.setActivityId(activityId);
        return drawService.activityDetail(request);
    }
}
