/*
 * Delivers a message written in the app to the WeChat follower linked to a consult user. handle
 * picks the official account to send through, resolves and checks the follower's open id, then
 * sends text, image or voice through the customer-service API. handle writes the resolved open id
 * and app id into the MessageDto, and the per-type handlers and free-version link builders read
 * them from there, so those calls must come after that step. Free-version and unified orgs get a
 * chat-page link appended, and for unified orgs a cached chat payload can skip the send entirely.
 * When WeChat refuses a verified service account, a template message asking the follower to talk
 * is sent instead.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.common.service.WechatMsgRenderService;
import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgBaseInfoDto;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatOpenIdRecordDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatOpenIdRecord;
import com.ixtavan.tianxiao.dto.WebResponse;
import com.ixtavan.tianxiao.dto.smstoken.StudentSmsTokenDto;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.common.api.OrganizationInfoAPIService;
import com.ixtavan.tianxiao.sal.common.api.RedisDefaultService;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizerInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.MessagePushService;
import com.ixtavan.tianxiao.sal.wechat.api.UnifiedWechatAccountService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatFreeVersionService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatOpenIdRecordService;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.dto.common.WechatMessagePayload;
import com.ixtavan.tianxiao.sal.wechat.dto.msgfromapp.MessageContentDto;
import com.ixtavan.tianxiao.sal.wechat.dto.msgfromapp.MessageDto;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatapi.TempMediaApiDto;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.media.WechatMediaApiHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.sendmsg.customer.CustomerServiceApiHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;
import com.ixtavan.tianxiao.sal.wechat.util.LocalFileHelper;
import com.ixtavan.tianxiao.sal.wechat.util.StorageUtil;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ShortUrlUtil;
import com.ixtavan.tianxiao.util.WebResponseHelper;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring-managed service with no per-call fields; each call's data travels in the MessageDto,
 * which handle and the handlers change in place.
 */
@Service
public class MessagePushServiceImpl implements MessagePushService {

    private static final Logger log = LoggerFactory.getLogger(MessagePushServiceImpl.class);

    @Autowired
    private AuthorizationInfoService      authorizationInfoService;
    @Autowired
    private AuthorizerInfoService         authorizerInfoService;
    @Autowired
    private OrgStorageDao                 orgStorageDao;
    @Autowired
    private WechatMsgRenderService        wechatMsgRenderService;
    @Autowired
    private WechatFreeVersionService      freeVersionService;
    @Autowired
    private WechatOpenIdRecordService     wechatOpenIdRecordService;
    /**
     * Holds open id records keyed by app id, org id, consult user id and entity type, and handle
     * uses it to find the follower for a consult user.
     */
    @Autowired
    private OrgWechatOpenIdRecordDao      orgWechatOpenIdRecordDao;
    @Autowired
    private FansDao                       fansDao;
    @Autowired
    private TxConsultUserDao              txConsultUserDao;
    @Autowired
    private OrgInfoDao                    orgInfoDao;
    @Autowired
    private UnifiedWechatAccountService   unifiedWechatAccountService;
    @Autowired
    private OrganizationInfoAPIService    organizationInfoAPIService;
    /**
     * Holds the chat payload cached under each follower's open id, which decides whether a
     * unified-account message is sent at all.
     */
    @Autowired
    private RedisDefaultService           redisDefaultService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public WebResponse<?> handle(MessageDto message) {
        log.info("handle - message from app to wechat - message:{}", message);

        // Keeps the exact link text appended for unified orgs, so the fallback path can strip it
        // back out of the text that handleTextMessage rewrote.
        String unifiedWechatStrAdditatioin = null;
        try {
            AuthorizerInfo authorizerInfo = authorizerInfoService.getByOrgId(message.getOrgId());
            Integer orgId = message.getOrgId();
            String appId = null;
            String openId = null;
            OrgWechatOpenIdRecord record = null;
            // Orgs with no authorized account of their own, and free accounts, send through the
            // shared free-version app, and the open id record is looked up under that app id.
            if (authorizerInfo == null || freeVersionService.isFreeAccount(orgId)) {
                appId = WechatProperties.getWechatAppidForFreeVersion();
                record = orgWechatOpenIdRecordDao.getBy(appId, message.getOrgId().longValue(),
                        message.getConsultUserId(), WechatOpenIdEntityType.CONSULT);
                // The shared app's authorizer is loaded only when the org has none, so a free org
                // that has one keeps it for the service-app check in the fallback path.
                if (authorizerInfo == null) {
                    authorizerInfo = authorizerInfoService.getByAuthorizerAppId(appId);
                }
            } else {
                appId = authorizerInfo.getAuthorizerAppId();
                record = orgWechatOpenIdRecordDao.getBy(appId, message.getOrgId().longValue(),
                        message.getConsultUserId(), WechatOpenIdEntityType.CONSULT);
            }
            // Falls back to the open id stored on the consult user, but only when it was issued
            // for the same app id, since a WeChat open id is tied to one app.
            if (record != null) {
                openId = record.getOpenId();
            } else {
                TxConsultUser consulterUser = txConsultUserDao.getById(message.getConsultUserId());
                if (StringUtils.isNotBlank(consulterUser.getWeixinOpenId())
                        && StringUtils.equals(consulterUser.getWeixinAppId(), appId)) {
                    openId = consulterUser.getWeixinOpenId();
                }
            }

            // A missing open id, a missing follower row and an unsubscribed follower all raise the
            // same not-subscribed error, so the caller cannot tell which check failed.
            if (!StringUtils.isNotBlank(openId)) {
                throw new BussinessException(SalWechatErrorCode.WECHAT_SEND_MESSAGE_FAIL_BY_SUBSCRIBE);
            }

            Fans fans = fansDao.getByOpenId(openId);
            if (fans == null) {
                throw new BussinessException(SalWechatErrorCode.WECHAT_SEND_MESSAGE_FAIL_BY_SUBSCRIBE);
            }

            if (!fans.isSubscribed()) {
                throw new BussinessException(SalWechatErrorCode.WECHAT_SEND_MESSAGE_FAIL_BY_SUBSCRIBE);
            }
            // The follower row's open id and app id replace the request values, and the token
            // refresh, the handlers and the free-version link builders all read them from the
            // message.
            message.setWechatOpenId(fans.getOpenId());
            message.setWechatAppid(fans.getAuthorizerAppId());

            String additional = null;
            // An org counts as unified whenever the lookup finds a master account for it.
            boolean isUnifiedWechatAccount = unifiedWechatAccountService
                    .findMasterAccountWithAnyCampusOrgId(orgId, true) != null;

            // Unified orgs skip the free-version link even on the free app, because they get their
            // own chat link below.
            if (!isUnifiedWechatAccount && freeVersionService.isFreeAccount(appId)) {
                additional = permissionCheckAndGetAdditionalMsg4FreeVersion(message);
            }
            String unifiedChatUrl = null;
            log.debug("Unified wechat account =1={},{}", orgId, isUnifiedWechatAccount);
            if (isUnifiedWechatAccount) {
                // If a payload is cached for this follower and checkChatPayLoad returns false,
                // including when no payload object can be built from it, the method returns
                // success without sending anything. That means the follower was on this org's chat
                // page within the last four seconds. An empty cache falls through and the message
                // is sent.
                String chatPayload = redisDefaultService
                        .getStr(WechatMessagePayload.getKey(message.getWechatOpenId()));
                if (GenericsUtils.notNullAndEmpty(chatPayload) && !checkChatPayLoad(chatPayload, message.getOrgId())) {
                    return WebResponseHelper.success();
                }
                log.info("current org:{} is a type of unifiedWechatAccount", orgId);
                OrgAccount orgAccount = organizationInfoAPIService.findOrgAccountWithOrgId(orgId.longValue());
                unifiedChatUrl = unifiedWechatAccountService.createChatUrl(authorizerInfo.getAuthorizerAppId(),
                        orgId, orgAccount.getNumber(), openId);
                // The long chat URL is shortened before it is wrapped in an anchor, and that
                // anchor becomes the text appended to the message.
                unifiedChatUrl = ShortUrlUtil.getShortUrl(unifiedChatUrl);
                String fromat = "<a href='%s'>%s</a>";
                additional = String.format(fromat, unifiedChatUrl, "机构回复消息了,点我与TA沟通吧");
                unifiedWechatStrAdditatioin = additional;
            }

            // The token is refreshed for the app id taken from the follower row, so it belongs to
            // the account the follower subscribed to.
            AuthorizationInfo authorizationInfo = authorizationInfoService
                    .refreshAccessToken(message.getWechatAppid());
            boolean sendTry = false;  //当机构不能发送客服消息给用户时，发送模板消息告知用户 标志
            try {
                // CARD goes down the text path and is sent as a plain text message. Any type other
                // than these four returns an error response instead of throwing.
                if (message.getMsgT().intValue() == MsgType.TEXT.getValue()) {
                    handleTextMessage(authorizationInfo, message, additional);
                } else if (message.getMsgT().intValue() == MsgType.PICTURE.getValue()) {
                    handleImageMessage(authorizationInfo, message, additional);
                } else if (message.getMsgT().intValue() == MsgType.VOICE.getValue()) {
                    handleVoiceMessage(authorizationInfo, message, additional);
                } else if (message.getMsgT().intValue() == MsgType.CARD.getValue()) {
                    handleTextMessage(authorizationInfo, message, additional);
                } else {
                    return WebResponseHelper.error(SalWechatErrorCode.MESSAGE_PUSH_TO_WECHAT_NONSUUPORT_TYPE);
                }
            } catch (WechatException e) {

                // The template fallback applies only to a verified service account and only for
                // the two refusal codes compared here. Every other WechatException is rethrown
                // unchanged.
                if (authorizerInfo.isServiceApp() && authorizerInfo.isPassedVerify() && (e.getErrorCode()
                        .getSubsystemErrorCode() == SalWechatErrorCode.WECHAT_CANNOT_SENDMSG_TO_FANS
                                .getSubsystemErrorCode()
                        || e.getErrorCode()
                                .getSubsystemErrorCode() == SalWechatErrorCode.MESSAGE_PUSH_TO_WECHAT_FAIL_45047
                                        .getSubsystemErrorCode())) {
                    try {

                        Map<String, Object> params = Maps.newHashMap();
                        // For free accounts the template links straight to the IM site, so a
                        // failed student lookup inside that call aborts the fallback.
                        if (freeVersionService.isFreeAccount(authorizationInfo.getAuthorizerAppId())) {
                            params.put("first", "机构请求与您进行沟通，若同意请点击此消息进入聊天页面。\n");
                            params.put("url", permissionCheckAndGetImSite4FreeVersion(message));
                        } else if (isUnifiedWechatAccount) {
                            params.put("first", "机构请求与您进行沟通，若同意请点击此消息进入聊天页面。\n");
                            params.put("url", unifiedChatUrl);
                            // handleTextMessage appended "\n\n" plus the link to the text, so
                            // removing that exact string restores what the org wrote before it
                            // becomes keyword3.
                            if (message.getMsgT().intValue() == MsgType.TEXT.getValue()) {
                                //text 类型数据要去掉附加链接的内容
                                String content = message.getContent().getText();
                                if (GenericsUtils.notNullAndEmpty(unifiedWechatStrAdditatioin)) {
                                    content = content.replace("\n\n" + unifiedWechatStrAdditatioin, "");
                                    log.info("content is :{} ", content);
                                    message.getContent().setText(content);
                                }
                            }
                        } else {
                            // Plain accounts have no chat page to link to, so the follower is
                            // asked to reply in the account. sendTry marks that this still counts
                            // as a failure to report.
                            params.put("first", "机构请求与您进行沟通，若同意请在公众号回复任意文字。\n");
                            params.put("url", null);
                            sendTry = true;
                        }
                        params.put("remark", "");
                        params.put("keyword1", "沟通请求");
                        params.put("keyword2", message.getMsgId() + "");
                        // CARD messages fall through all three branches, so keyword3 is left unset
                        // for them.
                        if (message.getMsgT().intValue() == MsgType.TEXT.getValue()) {
                            params.put("keyword3", message.getContent().getText());
                        } else if (message.getMsgT().intValue() == MsgType.PICTURE.getValue()) {
                            params.put("keyword3", "[图片]");
                        } else if (message.getMsgT().intValue() == MsgType.VOICE.getValue()) {
                            params.put("keyword3", "[语音]");
                        }

                        params.put("touser", message.getWechatOpenId());
                        // Renders the BATCH template from these params and sends it on behalf of
                        // the org.
                        Object msg = wechatMsgRenderService.render(WechateTemplateMsgType.BATCH.getValue(), params);
                        wechatMsgRenderService.sendMsg(message.getOrgId().longValue(), msg);
                    } catch (Exception e2) {
                        // If the template also fails, the original WechatException from the send
                        // is rethrown, not the template error, which is only logged.
                        sendTry = false;
                        log.warn("WECHAT_SEND_MESSAGE_FAIL_BUT_TRY - fail - e:{}", e, e2);
                        throw e;
                    }

                    // Only the plain-account branch turns a delivered template into an error,
                    // telling the caller the follower must reply first. The free and unified
                    // branches fall through to success.
                    if (sendTry) {
                        throw new BussinessException(SalWechatErrorCode.WECHAT_SEND_MESSAGE_FAIL_BUT_TRY);
                    }

                } else {
                    throw e;
                }

            }

        } catch (WechatException | BussinessException | WebServiceException e) {
            // Known exception types are logged and rethrown unchanged, and any other failure is
            // replaced by a generic push-failure WechatException. In both cases the transaction
            // rolls back, since rollbackFor covers Exception.
            log.warn("1handle - message from app to wechat - CustomException - message:{},e", message, e);
            throw e;
        } catch (Exception e) {
            log.error("1handle - message from app to wechat - Exception - message:{}", message);
            log.error("1handle - message from app to wechat - Exception - e", e);
            throw new WechatException(SalWechatErrorCode.MESSAGE_PUSH_TO_WECHAT_FAIL);
        }
        return WebResponseHelper.success();
    }

    // 当 消息来自微信 或者 用户四秒没进IM页面 或者 发给机构和发给系统消息中的机构不一致则返回为true
    private boolean checkChatPayLoad(String chatPayload, Integer orgId) {

        log.info("[chatPayload]  json str is :  :{} ", chatPayload);
        WechatMessagePayload wmp = WechatMessagePayload.createWechatMessagePayload(chatPayload);
        log.info("[chatPayload] WechatMessagePayload is :{} ", wmp);

        // When no payload object can be built, the method returns false, and handle then skips the
        // send.
        if (wmp == null) {
            return false;
        }

        // For example, a payload from the IM side for the same org whose last chat was 3000 ms ago
        // gives false and the send is skipped. At 5000 ms the elapsed time passes the 4000 ms
        // limit, giving true, and the message is sent.
        if (wmp.getFromType() == WechatMessagePayload.FROM_WECHAT
                || (System.currentTimeMillis() - wmp.getLastChatTime()) > 1000 * 4
                || checkLastOrgIsNotMatch(wmp.getLastChatOrgId(), orgId)) {
            log.info("message from im or user leave im page last four second "
                    + "or lastChatOrgId not match the message from ");
            return true;
        }

        return false;
    }

    private boolean checkLastOrgIsNotMatch(Integer lastChatOrgId, Integer orgId) {

        // The check compares unboxed int values, since == on two Integer objects compares
        // references and can fail for equal ids outside the small cached range.
        return lastChatOrgId.intValue() != orgId.intValue();
    }

    /**
     * Sends the text, with any additional link appended, as one customer-service text message. It
     * writes the final text back into the message content, which handle's fallback depends on.
     */
    void handleTextMessage(AuthorizationInfo authorizationInfo, MessageDto message, String additional) {
        String accessToken = authorizationInfo.getAuthorizerAccessToken();
        MessageContentDto content = message.getContent();
        String openId = message.getWechatOpenId();
        // A null text is replaced by the literal string "null" so that formatting and sending
        // always get a non-null value.
        if (content.getText() == null) {
            content.setText("null"); // 以防万一
        }
        // For example, text "hi" with link L becomes "hi\n\nL". The blank-line separator must
        // match what handle strips in the unified fallback.
        if (additional != null) {
            String newText = "%s\n\n%s";
            newText = String.format(newText, content.getText(), additional);
            content.setText(newText);
        }
        CustomerServiceApiHelper.sendTextMsg(accessToken, openId, content.getText());
    }

    /**
     * Downloads the picture, saves it to a temporary local file, uploads it as temporary WeChat
     * media and sends it by media id. Any link follows as a separate text message.
     */
    void handleImageMessage(AuthorizationInfo authorizationInfo, MessageDto message, String additional)
            throws Exception {
        String accessToken = authorizationInfo.getAuthorizerAccessToken();
        String openId = message.getWechatOpenId();
        MessageContentDto content = message.getContent();
        File localFile = null;
        try {
            byte[] data = null;
            // A positive storage id takes priority and keeps the stored MIME type. A URL alone is
            // always saved as JPG.
            if (content.getStorageId() != null && content.getStorageId().intValue() > 0) {
                OrgStorage orgStorage = orgStorageDao.getById(content.getStorageId());
                data = HttpClientUtils.download(StorageUtil.constructUrl(orgStorage));
                localFile = LocalFileHelper.saveToLocal(data, MIMEType.getMimeType(orgStorage.getMimeType()));
            } else if (StringUtils.isNotBlank(content.getUrl())) {
                data = HttpClientUtils.download(content.getUrl());
                localFile = LocalFileHelper.saveToLocal(data, MIMEType.JPG);
            } else {
                // With neither a storage id nor a URL, nothing is sent and no exception is raised,
                // so handle still reports success.
                log.info("error msg - message:{}", message);
                return;
            }

            // 微信的图片需要处理一道
            TempMediaApiDto mediaApiDto = WechatMediaApiHelper.uploadTempMedia(accessToken, MediaType.IMAGE, localFile);
            // The upload returns a temporary media id, and the image message refers to the picture
            // only by that id.
            CustomerServiceApiHelper.sendImageMsg(accessToken, openId, mediaApiDto.getMediaId());
            if (additional != null) {
                CustomerServiceApiHelper.sendTextMsg(accessToken, openId, additional);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The temporary file is deleted whether the upload and send succeed or throw.
            if (localFile != null) {
                LocalFileHelper.deleteFile(localFile);
            }
        }
    }

    /**
     * Voice follows the same download, upload and send steps as images but reads only from
     * storage, with no URL fallback.
     */
    void handleVoiceMessage(AuthorizationInfo authorizationInfo, MessageDto message, String additional)
            throws Exception {
        String accessToken = authorizationInfo.getAuthorizerAccessToken();
        String openId = message.getWechatOpenId();
        MessageContentDto content = message.getContent();
        File localFile = null;
        try {

            // The storage id is used without the positive check made for images.
            OrgStorage orgStorage = orgStorageDao.getById(content.getStorageId());
            byte[] data = HttpClientUtils.download(StorageUtil.constructUrl(orgStorage));
            localFile = LocalFileHelper.saveToLocal(data, MIMEType.getMimeType(orgStorage.getMimeType()));

            // 微信的语音需要处理一道
            TempMediaApiDto mediaApiDto = WechatMediaApiHelper.uploadTempMedia(accessToken, MediaType.VOICE, localFile);
            CustomerServiceApiHelper.sendVoiceMsg(accessToken, openId, mediaApiDto.getMediaId());
            if (additional != null) {
                CustomerServiceApiHelper.sendTextMsg(accessToken, openId, additional);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (localFile != null) {
                LocalFileHelper.deleteFile(localFile);
            }
        }
    }

    /**
     * Wraps the free-version IM link in an anchor whose text starts with the org's short name in
     * brackets, for example "[Name]" followed by the reply notice.
     */
    String permissionCheckAndGetAdditionalMsg4FreeVersion(MessageDto message) throws Exception {
        String url = permissionCheckAndGetImSite4FreeVersion(message);
        OrgBaseInfoDto orgInfo = orgInfoDao.getBaseInfo(message.getOrgId());
        String fmt = "<a href=\"%s\">[%s]%s</a>";
        return String.format(fmt, url, orgInfo.getShortName(),
                "回复你消息了，点击我与他沟通吧！");
    }

    /**
     * Builds the IM-site link for a free-version follower. It needs the student bound to this app,
     * org and open id, and throws ParameterException when none is found. The token packs org id,
     * app id, student id and open id, so the open id and app id must already be set on the
     * message.
     */
    String permissionCheckAndGetImSite4FreeVersion(MessageDto message) throws Exception {
        Long studentId = wechatOpenIdRecordService.getStudentIdBy(message.getWechatAppid(),
                message.getOrgId().longValue(), message.getWechatOpenId());
        if (studentId == null) {
            throw new ParameterException("freeversion app msg push - studentId is null");
        }
        StudentSmsTokenDto token = new StudentSmsTokenDto(message.getOrgId().longValue(), message.getWechatAppid(),
                studentId, message.getWechatOpenId());
        return WechatWebAuthLinkBuilder.imSite(WebAuthScope.BASE, message.getWechatAppid(), token.toTokenStr());
    }

    /**
     * 10 * 60 * 1000 gives 600000 ms, which is ten minutes.
     */
    public static final long TEM_MIN = 10 * 60 * 1000;
}
