/*
 * Drives the official-account services end to end against the WeChat API host that WechatStandIn
 * reaches. Each test authorises a new account with account(), adds followers at the API and local
 * fan rows as needed, calls one service, and then reads state() to see what the account was sent
 * or holds. Inbound callbacks are built by text() and post(), which encrypt and sign the XML as
 * WeChat's message encryption does. Passive replies are opened by decrypt(), which first checks
 * their signature. sign() and cipher() serve both directions with the platform's configured token
 * and key. Random values from id() keep each test's org, app id and openids apart from earlier
 * rows.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.org.constant.AuditStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgBranchsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgPhotoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTxtMsgDao;
import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgPhoto;
import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wechat.api.AutoReplyService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.api.FansService;
import com.ixtavan.tianxiao.sal.wechat.api.MenuBuildService;
import com.ixtavan.tianxiao.sal.wechat.api.MessagePushService;
import com.ixtavan.tianxiao.sal.wechat.api.MessageReceiveService;
import com.ixtavan.tianxiao.sal.wechat.api.SubscribeQRCodeService;
import com.ixtavan.tianxiao.sal.wechat.api.TemplateMsgService;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;
import com.ixtavan.tianxiao.sal.wechat.dto.menu.MenuBuildResult;
import com.ixtavan.tianxiao.sal.wechat.dto.msgfromapp.MessageContentDto;
import com.ixtavan.tianxiao.sal.wechat.dto.msgfromapp.MessageDto;
import com.ixtavan.tianxiao.sal.wechat.dto.request.MessageRequest;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.batch.BatchMsg;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.courseplan.CoursePlanMsgToStu;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatStandIn;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.ixtavan.tianxiao.util.upload.FileUploadUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The official-account services against the WeChat stand-in: the message callback and its automatic replies, the
 * default menu, QR codes, template and customer-service messages and the fans sync.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WechatServicesTest {

    @Autowired
    private MessageReceiveService messageReceiveService;
    @Autowired
    private MessagePushService messagePushService;
    @Autowired
    private AutoReplyService autoReplyService;
    @Autowired
    private MenuBuildService menuBuildService;
    @Autowired
    private SubscribeQRCodeService subscribeQRCodeService;
    @Autowired
    private CustomActivityService customActivityService;
    @Autowired
    private TemplateMsgService templateMsgService;
    @Autowired
    private FansService fansService;
    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private AuthorizationInfoDao authorizationInfoDao;
    @Autowired
    private FansDao fansDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgTxtMsgDao orgTxtMsgDao;
    @Autowired
    private OrgPhotoDao orgPhotoDao;
    @Autowired
    private OrgBranchsDao orgBranchsDao;
    @Autowired
    private TxConsultUserDao txConsultUserDao;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Returns a random int from 100,000,000 up to 2,000,000,000, used for org ids, openids,
     * message ids, nonces and create times. Collisions are unlikely but not ruled out.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    // ---- the callback

    @Test
    void textMessageGetsItsKeywordReplyThroughTheCustomerServiceApi() throws Exception {
        // A verified account answers a keyword through the customer-service API. handle returns an
        // empty body, and the API then holds exactly one text message addressed to the sender.
        int orgId = account(true);
        String openId = follow(orgId);
        // isExactMatch 1 means only the whole text 价格 triggers this reply.
        autoReplyService.saveOrUpdateKeywordReply(orgId, null, "[{'keyword':'价格','isExactMatch':1}]",
                MediaType.CONTENT.getValue(), "每节课100元", null, null, null);

        assertEquals("", messageReceiveService.handle(text(orgId, openId, "价格", id())));

        JSONArray sent = state(orgId).getJSONArray("messages");
        assertEquals(1, sent.size());
        assertEquals(openId, sent.getJSONObject(0).getString("touser"));
        assertEquals("每节课100元", sent.getJSONObject(0).getJSONObject("text").getString("content"));
        // Handling the message also stored the sender as a subscribed fan, with the nickname that
        // follow() registered at the API.
        Fans fans = fansDao.getByOpenId(openId);
        assertEquals("fan " + openId, fans.getNick());
        assertTrue(fans.isSubscribed());
    }

    @Test
    void unverifiedAccountsGetThePassiveReplyOnceAndForgedMessagesNone() throws Exception {
        // verify_type -1 makes the account unverified, so the reply comes back as an encrypted
        // passive XML instead of an API call.
        int orgId = account(false);
        String openId = follow(orgId);
        // isExactMatch 0 lets the keyword match inside a longer text such as 请问地址在哪.
        autoReplyService.saveOrUpdateKeywordReply(orgId, null, "[{'keyword':'地址','isExactMatch':0}]",
                MediaType.CONTENT.getValue(), "北京市海淀区", null, null, null);
        int msgId = id();

        String reply = messageReceiveService.handle(text(orgId, openId, "请问地址在哪", msgId));
        String xml = decrypt(reply);
        assertTrue(xml.contains("<ToUserName><![CDATA[" + openId + "]]></ToUserName>"), xml);
        assertTrue(xml.contains("<Content><![CDATA[北京市海淀区]]></Content>"), xml);
        // The same MsgId again gets an empty body, so one message is answered once.
        assertEquals("", messageReceiveService.handle(text(orgId, openId, "请问地址在哪", msgId)));

        MessageRequest forged = text(orgId, openId, "地址", id());
        // Any signature other than the one sign() computes is refused with an empty body.
        forged.setMsgSignature(DigestUtils.sha1Hex("forged"));
        assertEquals("", messageReceiveService.handle(forged));
        // Nothing went through the customer-service API: neither the passive reply, the repeat nor
        // the forged message added to messages.
        assertEquals(0, state(orgId).getJSONArray("messages").size());
    }

    @Test
    void scanOfAnActivityQrCodeGetsTheActivityNews() throws Exception {
        int orgId = account(true);
        String openId = follow(orgId);
        int activityId = id();
        // The value 99 reappears after at= in the scene string below. The title is what the news
        // reply must show.
        CustomActivityDto dto = customActivityService.createCustomActivity(orgId, activityId, 99, "春季抽奖", "快来抽奖",
                "http://localhost/p.jpg");
        // The QR code URL must download to bytes that ImageIO decodes as an image.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(HttpClientUtils.download(dto.getQrCodeUrl()))));
        JSONObject code = state(orgId).getJSONArray("qrcodes").getJSONObject(0);
        String scene = code.getJSONObject("scene").getString("scene_str");
        // The scene is qr=activity_ followed by aid=<activity id>_ and at=99_. For example,
        // activity 123 gives qr=activity_aid=123_at=99_.
        assertEquals("qr=activity_aid=" + activityId + "_at=99_", scene);

        // Sends a SCAN event with that scene and ticket from a follower. The decrypted reply must
        // be a news item titled after the activity, whose link holds activityId=<id> URL-encoded,
        // with %3D for =.
        String xml = decrypt(messageReceiveService.handle(post(orgId, "<xml><ToUserName><![CDATA[gh_" + orgId
                + "]]></ToUserName><FromUserName><![CDATA[" + openId + "]]></FromUserName><CreateTime>" + id()
                + "</CreateTime><MsgType><![CDATA[event]]></MsgType><Event><![CDATA[SCAN]]></Event><EventKey><![CDATA["
                + scene + "]]></EventKey><Ticket><![CDATA[" + code.getString("ticket") + "]]></Ticket></xml>")));
        assertTrue(xml.contains("<Title><![CDATA[春季抽奖]]></Title>"), xml);
        assertTrue(xml.contains("activityId%3D" + activityId), xml);
    }

    // ---- menus and QR codes

    @Test
    void autoBuildCreatesTheDefaultMenuOnWechatForACompleteOrg() throws Exception {
        int orgId = account(true);
        org(orgId, false);
        // Without brief, photo and branch, the build reports no branches and creates no menu at
        // the API.
        MenuBuildResult incomplete = menuBuildService.autoBuild(orgId);
        assertFalse(incomplete.isHasBranches());
        assertTrue(state(orgId).get("menu") == null);

        org(orgId, true);
        // Once the org is complete, the menu has three buttons. The first button's first
        // sub-button is a view link to the org's course page, and the third's first sub-button is
        // the homepage entry.
        MenuBuildResult result = menuBuildService.autoBuild(orgId);
        assertTrue(result.isValid() && result.isHasVerified());
        JSONArray buttons = state(orgId).getJSONObject("menu").getJSONArray("button");
        assertEquals(3, buttons.size());
        assertEquals("机构课程", buttons.getJSONObject(0).getString("name"));
        JSONObject allCourses = buttons.getJSONObject(0).getJSONArray("sub_button").getJSONObject(0);
        assertEquals("view", allCourses.getString("type"));
        assertEquals("http://localhost:18080/m/i/" + orgId + "/course", allCourses.getString("url"));
        assertEquals("机构主页", buttons.getJSONObject(2).getJSONArray("sub_button").getJSONObject(0).getString("name"));
    }

    @Test
    void aShortNameWithADollarSignGoesIntoTheSearchMenuAsItIs() throws Exception {
        int orgId = account(true);
        org(orgId, true);
        // Set straight in the table so the short name holds $, which Java's regex replacement text
        // treats as a group reference. The search link must still end with the name unchanged.
        jdbc.update("update yunying.org_info set shortname = ? where org_id = ?", "A$1", orgId);
        assertTrue(menuBuildService.autoBuild(orgId).isValid());
        JSONObject search = state(orgId).getJSONObject("menu").getJSONArray("button").getJSONObject(0)
                .getJSONArray("sub_button").getJSONObject(1);
        assertTrue(search.getString("url").endsWith("search?q=A$1"), search.toJSONString());
    }

    @Test
    void followQrCodeImageIsMadeOnceAndKept() throws Exception {
        int orgId = account(true);
        org(orgId, true);
        // The first call has the API make a QR code and keeps its image. The second call returns
        // the same URL, and the API still holds one code, whose scene is qr=subscribe_.
        String url = subscribeQRCodeService.getQRCodeUrl(orgId);
        assertNotNull(ImageIO.read(new ByteArrayInputStream(HttpClientUtils.download(url))));
        assertEquals(url, subscribeQRCodeService.getQRCodeUrl(orgId));
        JSONArray codes = state(orgId).getJSONArray("qrcodes");
        assertEquals(1, codes.size());
        assertEquals("qr=subscribe_", codes.getJSONObject(0).getJSONObject("scene").getString("scene_str"));
        // An org id with no authorised account gets null.
        assertNull(subscribeQRCodeService.getQRCodeUrl(id()));
    }

    // ---- messages to fans

    @Test
    void templateMessageReachesASubscribedFanOnly() throws Exception {
        int orgId = account(true);
        String openId = follow(orgId);
        // A local fan row with subscribe 1 lets the template message go out. The row with 0 below
        // makes sending return false and leaves the API's count at one.
        fan(orgId, openId, 1);
        BatchMsg msg = new BatchMsg();
        msg.setOrgId(orgId);
        msg.setOpenId(openId);
        msg.setNoticeName("放假通知");
        msg.setNoticeNo("N1");
        msg.setNoticeDesc("五一放假三天");

        assertTrue(templateMsgService.sendTemplateMsg(msg.toJsonStr()));
        JSONObject state = state(orgId);
        // Looks up the id the API holds for this account under that template key; the sent message
        // must carry exactly that id.
        String templateId = state.getJSONObject("templates").getString("OPENTM206931779");
        JSONObject sent = state.getJSONArray("templateMessages").getJSONObject(0);
        assertEquals(templateId, sent.getString("template_id"));
        assertEquals(openId, sent.getString("touser"));
        // keyword1 carries the notice name.
        assertEquals("放假通知", sent.getJSONObject("data").getJSONObject("keyword1").getString("value"));

        String left = "open" + id();
        fan(orgId, left, 0);
        msg.setOpenId(left);
        assertFalse(templateMsgService.sendTemplateMsg(msg.toJsonStr()));
        assertEquals(1, state(orgId).getJSONArray("templateMessages").size());
    }

    @Test
    void courseScheduleMessageShowsAnAfternoonLessonAtItsClockTime() throws Exception {
        int orgId = account(true);
        String openId = follow(orgId);
        fan(orgId, openId, 1);
        CoursePlanMsgToStu msg = new CoursePlanMsgToStu();
        msg.setOrgId(orgId);
        msg.setOpenId(openId);
        // Parsed in the JVM's default zone. 14:00 plus 90 minutes ends at 15:30, and keyword2 must
        // show both times on the 24-hour clock, so 14:00 rather than 02:00.
        msg.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-06 14:00").getTime());
        msg.setEndTime(msg.getStartTime() + 90 * 60_000L);

        assertTrue(templateMsgService.sendTemplateMsg(msg.toJsonStr()));
        JSONObject data = state(orgId).getJSONArray("templateMessages").getJSONObject(0).getJSONObject("data");
        assertEquals("2024-05-06 14:00 - 15:30", data.getJSONObject("keyword2").getString("value"));
    }

    @Test
    void consultantMessageReachesTheFanThroughTheCustomerServiceApi() throws Exception {
        int orgId = account(true);
        String openId = follow(orgId);
        fan(orgId, openId, 1);
        MessageDto message = new MessageDto();
        message.setOrgId(orgId);
        // The message is addressed by consult-user id. consultUser() links that row to the openid
        // and app id the service sends to.
        message.setConsultUserId(consultUser(orgId, openId));
        message.setMsgT(MsgType.TEXT.getValue());
        MessageContentDto content = new MessageContentDto();
        content.setText("您好，欢迎试听");
        message.setContent(content);

        messagePushService.handle(message);
        JSONObject sent = state(orgId).getJSONArray("messages").getJSONObject(0);
        assertEquals(openId, sent.getString("touser"));
        assertEquals("您好，欢迎试听", sent.getJSONObject("text").getString("content"));

        String left = "open" + id();
        fan(orgId, left, 0);
        message.setConsultUserId(consultUser(orgId, left));
        // For a fan row with subscribe 0, the push throws with the subscription error code instead
        // of sending.
        BussinessException e = assertThrows(BussinessException.class, () -> messagePushService.handle(message));
        assertEquals(SalWechatErrorCode.WECHAT_SEND_MESSAGE_FAIL_BY_SUBSCRIBE, e.getErrorCode());
    }

    // ---- fans

    @Test
    void syncStoresNewFollowersAndMarksTheOnesWhoLeft() throws Exception {
        int orgId = account(true);
        String first = follow(orgId);
        String second = follow(orgId);
        String left = "open" + id();
        // A local fan marked subscribed who is not among the API's followers.
        fan(orgId, left, 1);

        // The first sync returns 2, the followers new to the table, stores their nicknames and
        // marks the local-only fan unsubscribed. A second sync finds none new and returns 0. The
        // latest sync-log row for the app id must have status 2.
        assertEquals(Integer.valueOf(2), fansService.syncFansIncrement("wx" + orgId));
        assertEquals("fan " + first, fansDao.getByOpenId(first).getNick());
        assertTrue(fansDao.getByOpenId(second).isSubscribed());
        assertFalse(fansDao.getByOpenId(left).isSubscribed());
        assertEquals(Integer.valueOf(0), fansService.syncFansIncrement("wx" + orgId));
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select status from yunying.org_wechat_data_sync_log"
                + " where authorizer_app_id = ? order by id desc limit 1", Integer.class, "wx" + orgId));
    }

    @Test
    void theFansHeadImagesAreCopiedIntoTheStorage() throws Exception {
        int orgId = account(true);
        Map<String, byte[]> heads = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            // Each temp file holds distinct random text, and only its bytes matter, because they
            // are compared after the copy. The file is uploaded to storage, and its URL becomes a
            // new follower's head image.
            File image = Files.write(Files.createTempFile("head", ".jpg"), ("head " + id()).getBytes()).toFile();
            String url = StorageUtil.constructUrl(FileUploadUtils.uploadToRemote((long) orgId, image, false));
            heads.put(follow(orgId, url), Files.readAllBytes(image.toPath()));
        }
        // Sync runs first so the fan rows exist before batchConvertFansHeadImg copies each head
        // image into storage. Each copy's URL must download to the original bytes.
        fansService.syncFansIncrement("wx" + orgId);
        fansService.batchConvertFansHeadImg("wx" + orgId);
        for (Map.Entry<String, byte[]> head : heads.entrySet()) {
            assertArrayEquals(head.getValue(), HttpClientUtils.download(fansDao.getByOpenId(head.getKey()).getHeadImgUrlGsx()));
        }
    }

    @Test
    void aHeadImageThatIsNotFoundIsNotCopied() throws Exception {
        int orgId = account(true);
        // The head image URL names a storage file that was never uploaded.
        String openId = follow(orgId, StorageUtil.constructUrl("nosuch" + id(), "jpg", "0"));
        fansService.syncFansIncrement("wx" + orgId);
        // Converting returns null and leaves the stored copy's URL empty.
        assertNull(fansService.convertFansHeadImg((long) orgId, fansDao.getByOpenId(openId)));
        assertEquals("", fansDao.getByOpenId(openId).getHeadImgUrlGsx());
    }

    // ---- helpers

    /** An org (org id = account number) whose account (app id wx<org>, user name gh_<org>) authorised the platform. */
    private int account(boolean verified) throws Exception {
        // Authorises at the API first, because the refresh token it returns goes into
        // AuthorizationInfo. Then it saves the authoriser and authorisation rows under the same
        // app id, with verified mapped to verify_type 0 and otherwise -1 in both places. Last
        // comes an org_account row whose number equals the org id.
        int orgId = id();
        JSONObject body = new JSONObject();
        body.put("appid", "wx" + orgId);
        body.put("user_name", "gh_" + orgId);
        body.put("nick_name", "公众号" + orgId);
        body.put("service_type", 2);
        body.put("verify_type", verified ? 0 : -1);
        body.put("func_info", Arrays.asList(1, 2, 3));
        JSONObject authorized = standIn("authorize", body);
        AuthorizerInfo authorizer = new AuthorizerInfo();
        authorizer.setOrgId(orgId);
        authorizer.setAuthorizerAppId("wx" + orgId);
        authorizer.setUserName("gh_" + orgId);
        authorizer.setNickName("公众号" + orgId);
        authorizer.setServiceType(2);
        authorizer.setVerifyType(verified ? 0 : -1);
        authorizer.setFansSyncStatus(0);
        authorizer.setMediaNewsSyncStatus(0);
        authorizer.setIsDel(0);
        authorizerInfoDao.save(authorizer);
        AuthorizationInfo authorization = new AuthorizationInfo();
        authorization.setOrgId(orgId);
        authorization.setAuthorizerAppId("wx" + orgId);
        authorization.setAuthorizerRefreshToken(authorized.getString("authorizer_refresh_token"));
        authorization.setFuncInfo("1,2,3");
        authorization.setIsDel(0);
        authorizationInfoDao.save(authorization);
        jdbc.update("insert into yunying.org_account (id, number, mobile, is_del) values (?, ?, ?, 0)", orgId, orgId,
                "1" + orgId);
        return orgId;
    }

    /** The org's profile; complete: with brief, photo and branch. */
    private void org(int orgId, boolean complete) {
        // The info row is saved only when missing, so a call with false and then true adds brief,
        // photo and branch to the same org. The extension is 8 followed by the org id mod 1000: id
        // 123456789 gives 8789, and an id ending in 007 gives 87.
        if (orgInfoDao.getOrgInfo(orgId) == null) {
            OrgInfo info = new OrgInfo();
            info.setOrgId(orgId);
            info.setName("测试机构" + orgId);
            info.setShortName("机构" + orgId);
            info.setExtension("8" + orgId % 1000);
            info.setAuditStatus(AuditStatus.PASS.getValue());
            orgInfoDao.save(info);
        }
        if (complete) {
            // These brief, photo and branch rows make the org complete enough for autoBuild to
            // create a menu.
            OrgTxtMsg brief = new OrgTxtMsg();
            brief.setOrgId(orgId);
            brief.setType(3301);
            brief.setValue("机构简介");
            orgTxtMsgDao.save(brief);
            OrgPhoto photo = new OrgPhoto();
            photo.setOrgId(orgId);
            photo.setCategory(2);
            photo.setOrgStorageId(1);
            orgPhotoDao.save(photo);
            OrgBranchs branch = new OrgBranchs();
            branch.setOrgId(orgId);
            branch.setBranchName("总校");
            orgBranchsDao.save(branch);
        }
    }

    /** A WeChat user following the org's account; the openid. */
    private String follow(int orgId) throws Exception {
        return follow(orgId, "");
    }

    /**
     * Registers a new openid as a follower of wx<org> at the API, with nickname fan <openid> and
     * the given head image URL. It adds no local fan row.
     */
    private String follow(int orgId, String headImgUrl) throws Exception {
        String openId = "open" + id();
        JSONObject body = new JSONObject();
        body.put("appid", "wx" + orgId);
        body.put("openid", openId);
        body.put("nickname", "fan " + openId);
        body.put("headimgurl", headImgUrl);
        standIn("follow", body);
        return openId;
    }

    /**
     * Saves a local fan row for the account. The subscribe value decides whether the template and
     * push services send to it.
     */
    private void fan(int orgId, String openId, int subscribe) {
        Fans fans = new Fans();
        fans.setAuthorizerAppId("wx" + orgId);
        fans.setOpenId(openId);
        fans.setNick("fan " + openId);
        fans.setHeadImgUrl("");
        fans.setSubscribe(subscribe);
        fans.setLastCommunicationTime(new Date());
        fans.initBasicAttribute();
        // Set after initBasicAttribute, so the saved create time is a minute ago whatever that
        // call assigns.
        fans.setCreateTime(new Date(System.currentTimeMillis() - 60_000));
        fansDao.save(fans);
    }

    private Long consultUser(int orgId, String openId) {
        TxConsultUser user = new TxConsultUser();
        user.setOrgId((long) orgId);
        user.setName("咨询人");
        user.setWeixinOpenId(openId);
        user.setWeixinAppId("wx" + orgId);
        txConsultUserDao.save(user);
        // The id comes from the object after save has run.
        return user.getId();
    }

    private static JSONObject standIn(String path, JSONObject body) throws Exception {
        JSONObject answer = JSON.parseObject(WechatStandIn.post(path, body.toJSONString()));
        // Any non-zero errcode fails the test with the answer's text. fastjson's getIntValue
        // yields 0 when errcode is absent.
        assertEquals(0, answer.getIntValue("errcode"), answer.toJSONString());
        return answer;
    }

    /** What the org's account was sent and holds at the stand-in. */
    private static JSONObject state(int orgId) throws Exception {
        return JSON.parseObject(WechatStandIn.state("wx" + orgId));
    }

    /**
     * CreateTime is in Unix seconds. The caller's msgId lets a test send the same message twice.
     */
    private static MessageRequest text(int orgId, String openId, String content, int msgId) throws Exception {
        return post(orgId, "<xml><ToUserName><![CDATA[gh_" + orgId + "]]></ToUserName><FromUserName><![CDATA[" + openId
                + "]]></FromUserName><CreateTime>" + System.currentTimeMillis() / 1000
                + "</CreateTime><MsgType><![CDATA[text]]></MsgType><Content><![CDATA[" + content + "]]></Content><MsgId>"
                + msgId + "</MsgId></xml>");
    }

    /** The message as WeChat posts it: encrypted for the platform and signed (WeChat's message encryption). */
    private static MessageRequest post(int orgId, String xml) throws Exception {
        // Builds the plaintext of WeChat's message encryption: 16 prefix bytes, the XML's byte
        // length as a 4-byte big-endian int, the XML, then the component app id.
        byte[] msg = xml.getBytes(StandardCharsets.UTF_8);
        byte[] appId = WechatProperties.getComponentAppId().getBytes(StandardCharsets.UTF_8);
        int length = 20 + msg.length + appId.length;
        // Pads to a multiple of 32, each pad byte equal to the pad count, from 1 to 32. For
        // example, a 100-byte XML and an 18-byte app id give length 138, 138 % 32 = 10, pad 22 and
        // total 160. A length already divisible by 32 gets a whole block of 32.
        int pad = 32 - length % 32;
        ByteBuffer plain = ByteBuffer.allocate(length + pad).put(new byte[16]).putInt(msg.length).put(msg).put(appId);
        while (plain.hasRemaining()) {
            plain.put((byte) pad);
        }
        // The block is encrypted with no further padding, which needs a multiple of 16; a multiple
        // of 32 meets that.
        String encrypted = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, plain.array()));
        MessageRequest request = new MessageRequest();
        request.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
        request.setNonce(String.valueOf(id()));
        // Signs the timestamp, nonce and ciphertext. The outer XML carries only the account's user
        // name and the ciphertext.
        request.setMsgSignature(sign(request.getTimestamp(), request.getNonce(), encrypted));
        request.setPostData("<xml><ToUserName><![CDATA[gh_" + orgId + "]]></ToUserName><Encrypt><![CDATA[" + encrypted
                + "]]></Encrypt></xml>");
        return request;
    }

    /** The XML of an encrypted reply, its signature checked. */
    private static String decrypt(String reply) throws Exception {
        // Recomputes the reply's signature from its own TimeStamp and Nonce before decrypting.
        String encrypted = field(reply, "Encrypt");
        assertEquals(sign(field(reply, "TimeStamp"), field(reply, "Nonce"), encrypted), field(reply, "MsgSignature"));
        ByteBuffer plain = ByteBuffer.wrap(cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted)));
        // Skips the 16 prefix bytes, reads the 4-byte length and takes that many bytes. The app id
        // and padding after them are ignored.
        plain.position(16);
        byte[] msg = new byte[plain.getInt()];
        plain.get(msg);
        return new String(msg, StandardCharsets.UTF_8);
    }

    private static String field(String xml, String name) {
        // Matches the first occurrence of the element, with or without a CDATA wrapper. The lazy
        // group stops at the first closing tag, and a missing element fails the test.
        Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">").matcher(xml);
        assertTrue(m.find(), name + " in " + xml);
        return m.group(1);
    }

    private static String sign(String timestamp, String nonce, String encrypted) {
        String[] parts = {WechatProperties.getComponentToken(), timestamp, nonce, encrypted};
        // The four strings are sorted lexicographically and joined before SHA-1, so the result
        // does not depend on argument order.
        Arrays.sort(parts);
        return DigestUtils.sha1Hex(String.join("", parts));
    }

    private static byte[] cipher(int mode, byte[] data) throws Exception {
        // Appends one = to the configured key's Base64 text before decoding. The IV is the decoded
        // key's first 16 bytes, as in WeChat's scheme, and the same setup serves encryption and
        // decryption.
        byte[] key = Base64.getDecoder().decode(WechatProperties.getComponentEncodingAesKey() + "=");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        return cipher.doFinal(data);
    }
}
