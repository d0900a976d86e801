/*
 * Receives encrypted WeChat callback messages for authorized public accounts, decrypts and parses
 * them, and returns the passive reply as a string; an empty string means no passive reply. handle
 * drops repeated deliveries through a Redis SETNX key, refreshes the sender's local fan record
 * with fansPretreatment, then sends events (subscribe, QR scan, menu clicks) to
 * generateEventResponse and text, image and voice messages to generateOrdinaryResponse. Many
 * replies are pushed through the customer-service API while the passive reply stays empty. Text,
 * image and voice from known fans are forwarded as consult messages to an MNS queue that
 * afterPropertiesSet builds once at startup. Free-version accounts and unified accounts, whose
 * replies carry campus-list links, take their own reply branches. A per-message ReplyResultStatus
 * lets a sent keyword reply suppress the unified-account campus reply.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.dal.callservice.dao.TX400PhoneDao;
import com.ixtavan.tianxiao.dal.callservice.po.TX400Phone;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTxtMsgDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgBaseInfoDto;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatPermission;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomActivityDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomMenuDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatReplyForKeywordDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatReplyForSubscribeDao;
import com.ixtavan.tianxiao.dal.wechat.dao.QRCodeSceneDao;
import com.ixtavan.tianxiao.dal.wechat.dao.UnifiedWechatAccountDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomActivity;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomMenu;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForSubscribe;
import com.ixtavan.tianxiao.dal.wechat.po.QRCodeScene;
import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.common.api.OrganizationInfoAPIService;
import com.ixtavan.tianxiao.sal.common.api.RedisDefaultService;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.MessageReceiveService;
import com.ixtavan.tianxiao.sal.wechat.api.ReleaseTest;
import com.ixtavan.tianxiao.sal.wechat.api.UnifiedWechatAccountService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatFreeVersionService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatOpenIdRecordService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatQrSceneHandler;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.constant.WechatApi;
import com.ixtavan.tianxiao.sal.wechat.constant.custommenu.FreeVersionMenuClick;
import com.ixtavan.tianxiao.sal.wechat.constant.emoticons.WechatEmoticons;
import com.ixtavan.tianxiao.sal.wechat.constant.qrcode.QRCodeType;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.common.WechatMessagePayload;
import com.ixtavan.tianxiao.sal.wechat.dto.mediatype.OrgWechatDto;
import com.ixtavan.tianxiao.sal.wechat.dto.msgtoapp.MessageDto;
import com.ixtavan.tianxiao.sal.wechat.dto.org.OrgCenterInfo;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeSceneStr;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeSceneStrActivity;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeSceneStrSceneId;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeSceneStrSubscribeOrg;
import com.ixtavan.tianxiao.sal.wechat.dto.request.MessageRequest;
import com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount.CampusInfoDto;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.WechatAbstractMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatLocationEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatSCANEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatSubscribeEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatImageMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatOrdinaryMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatTextMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatVoiceMessage;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.autoreply.AutoReplyHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.autoreply.KeyWordMatcher;
import com.ixtavan.tianxiao.sal.wechat.helper.autoreply.PassiveReplyMsgBuilder;
import com.ixtavan.tianxiao.sal.wechat.helper.autoreply.PassiveReplyMsgHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.common.MessageBuilder;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatCryptUtils;
import com.ixtavan.tianxiao.sal.wechat.helper.media.WechatMediaApiHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.menu.WechatMenuJsonConverter;
import com.ixtavan.tianxiao.sal.wechat.helper.sendmsg.customer.CustomerServiceApiCaller;
import com.ixtavan.tianxiao.sal.wechat.helper.user.FansServiceApiHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;
import com.ixtavan.tianxiao.sal.wechat.util.AudioUtil;
import com.ixtavan.tianxiao.sal.wechat.util.FileUploadUtils;
import com.ixtavan.tianxiao.sal.wechat.util.LocalFileHelper;
import com.ixtavan.tianxiao.sal.wechat.util.StorageUtil;
import com.ixtavan.tianxiao.sal.wechat.validator.WechatApiValidator;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ShortUrlUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring singleton bean. Per-message data lives in locals and in ReplyResultStatus instances;
 * consultMsgQueue is the one mutable field, set at startup and then shared by all calls.
 */
@Service
public class MessageReceiveServiceImpl implements MessageReceiveService, InitializingBean {

	private static final Logger log = LoggerFactory.getLogger(MessageReceiveServiceImpl.class);

	/**
	 * Messages addressed to this account user name skip deduplication, fan processing and all
	 * normal replies and go straight to ReleaseTest.
	 */
	private static final String RELEASE_TEST_USERNAME = "gh_3c884a361561";

	@Autowired
	private WechatQrSceneHandler wechatQrSceneHandler;
	@Autowired
	private QRCodeSceneDao qrCodeSceneDao;
	@Autowired
	private ReleaseTest releaseTest;
	@Autowired
	private AuthorizationInfoService authorizationInfoService;
	@Autowired
	private WechatFreeVersionService freeVersionService;
	@Autowired
	private AuthorizationInfoDao authorizationInfoDao;
	@Autowired
	private AuthorizerInfoDao authorizerInfoDao;
	@Autowired
	private OrgInfoDao orgInfoDao;
	@Autowired
	private OrgAccountDao orgAccountDao;
	@Autowired
	private OrgTxtMsgDao orgTxtMsgDao;
	@Autowired
	private OrgStorageDao orgStorageDao;
	@Autowired
	private FansDao fansDao;
	@Autowired
	private OrgWechatReplyForKeywordDao replyForKeywordDao;
	@Autowired
	private OrgWechatReplyForSubscribeDao replySubscribeDao;
	@Autowired
	private OrgWechatCustomMenuDao orgWechatCustomMenuDao;
	@Autowired
	private OrgWechatCustomActivityDao customActivityDao;
	@Autowired
	private TemplateDao templateDao;
	@Autowired
	private UnifiedWechatAccountDao unifiedWechatAccountDao;
	@Autowired
	private UnifiedWechatAccountService unifiedWechatAccountService;
	@Autowired
	private OrganizationInfoAPIService organizatinInfoAPIService;
	@Autowired
	private TX400PhoneDao tx400PhoneDao;
	@Autowired
	private WechatOpenIdRecordService wechatOpenIdRecordService;
	@Autowired
	private RedisDefaultService redisDefaultService;

	/**
	 * Optional injection; afterPropertiesSet builds its own CloudAccount from mns.properties to
	 * get the queue.
	 */
	@Autowired(required = false)
	private CloudAccount cloudAccount;
	/**
	 * Assigned only in afterPropertiesSet and stays null if that setup throws;
	 * putWechatMessageIntoMQ catches the resulting failure.
	 */
	private CloudQueue consultMsgQueue;

	/**
	 * Used only by isFirstTimeHandle to set the short-lived deduplication keys.
	 */
	@Autowired(required = false)
	private RedisTemplate<String, String> redisTemplate;

	// 关注时不做自动回复的机构
	public static final List<Integer> excludeForSubscribeOrgIds = Lists.newArrayList(GenericsUtils.stringToNumber(
			"1186", Integer.class));

	/**
	 * One %s: the campus-list link.
	 */
	public static final String fixedReplayForUnifiedWechatAccountFormat = "<a href='%s'>点击这里</a>选择想要咨询的校区\n";
	/**
	 * Arguments in order: last org name, last-chat link, campus-list link.
	 */
	public static final String lastChatUrlAppendFormat = "请选择想要咨询的校区\n\n1.您上次咨询[%s]校区，<a href='%s'>点击继续咨询</a>\n\n2.咨询新校区，<a href='%s'>点击选择</a>";

	/**
	 * The empty string is the passive reply for every case that sends nothing back, including the
	 * error paths in handle, duplicates and replies already pushed through the customer-service
	 * API.
	 */
	@Override
	public String generateDefaultResponse() {
		return "";
	}

	/**
	 * Entry point for one callback: decrypts the post body with the signature, timestamp and
	 * nonce, builds a typed message from the XML, then branches on events versus ordinary
	 * messages. Each path returns a passive reply string. WechatException is logged as a warning,
	 * other exceptions as errors, and both give the empty reply, so no exception leaves this
	 * method.
	 */
	@Override
	public String handle(final MessageRequest request) {
		log.info("handle - message from wechat to app - request1:{}", request);
		try {
			// Decryption runs before any parsing or lookup; a bad signature or body fails here and
			// nothing else is touched.
			String xmlMsg = WechatCryptUtils.decryptMsg(request.getMsgSignature(), request.getTimestamp(),
					request.getNonce(), request.getPostData());

			WechatAbstractMessage message = MessageBuilder.build(xmlMsg);
			log.info(" message is : {} ", message);

			// 微信发布前测试使用
			if (message.getToUserName().equals(RELEASE_TEST_USERNAME)) {
				// This check runs before deduplication, so a repeated test message is handled
				// again each time it arrives.
				return releaseTest.handleTestMsg(message);
			}

			log.info("=======0======");
			// 事件消息
			if (message.getMsgType() == WechatMsgType.EVENT) {
				// Events are keyed by sender and create time, so two events from one sender with
				// the same create time count as one while the key lives.
				WechatEventMessage eventMessage = (WechatEventMessage) message;
				// 去重
				String msgKey = String.format(RedisKeyEnums.CRM.WECHAT_MSG2.getRedisKey(),
						eventMessage.getFromUserName(), eventMessage.getCreateTime());
				// A repeated delivery gets the empty reply and causes no fan update or reply work.
				if (!isFirstTimeHandle(msgKey)) {
					return generateDefaultResponse();
				}
				// 粉丝数据预处理
				fansPretreatment(eventMessage);
				// Fan data is refreshed before the event reply is built, so a subscribe or
				// unsubscribe is already stored when the reply logic runs.
				return generateEventResponse(eventMessage);
			} else {
				// Ordinary messages have their own catch, so any exception here, including the one
				// from filterWrongUsers, is logged and gives the empty reply.
				try {
					log.info("普通消息------");
					// 普通消息
					WechatOrdinaryMessage ordinaryMessage = ((WechatOrdinaryMessage) message);
					// 去重
					String msgKey = String.format(RedisKeyEnums.CRM.WECHAT_MSG1.getRedisKey(), ordinaryMessage.getMsgId());
					// Ordinary messages are keyed by their message id, so the same id within the
					// key's life is dropped.
					if (!isFirstTimeHandle(msgKey)) {
						return generateDefaultResponse();
					}
					// 粉丝数据预处理
					filterWrongUsers(ordinaryMessage);
					// For an existing fan this sets subscribe to 1 before the reply is built,
					// which addUnifiedWechatAccountReoly needs when it checks isSubscribed.
					fansPretreatment(ordinaryMessage);
					String result = generateOrdinaryResponse(ordinaryMessage);
					log.info("result:{}", result);
					return result;
				} catch (Exception e) {
					log.error("handle - generateOrdinaryResponse - exception", e);
					return generateDefaultResponse();
				}
			}
		} catch (WechatException e) {
			log.warn("MessageReceiveServiceImpl - handle - WechatException", e);
			return generateDefaultResponse();
		} catch (Exception e) {
			log.error("MessageReceiveServiceImpl - handle - exception", e);
			return generateDefaultResponse();
		}
	}

	/**
	 * Rejects one fixed text: a text message to one account user name that contains one fixed link
	 * throws, and handle's inner catch turns that into the empty reply, so no fan update, queueing
	 * or reply happens. Non-text messages and null or empty content pass through.
	 */
	private void filterWrongUsers(WechatOrdinaryMessage ordinaryMessage) {
		if (ordinaryMessage.getMsgType() == WechatMsgType.TEXT) {
			WechatTextMessage message = (WechatTextMessage) ordinaryMessage;
			String content = message.getContent();
			String toUserName = message.getToUserName();
			if (GenericsUtils.notNullAndEmpty(content)
					&& content.contains("https://hd.example/toupiao.html?templateId=5&activityId=584&activityType=5")
					&& toUserName.equals("gh_000000000000")) {
				log.info("wrong info :{} ", message);
				throw new RuntimeException("wrong info ");
			}
		}
	}

	/**
	 * Writes the last-chat record for an open id under WechatMessagePayload.getKey, rebuilt from
	 * the payload's last chat org id and stored as bytes; no expiry is set in this method.
	 */
	private void setUserChatInfo(String openId, WechatMessagePayload createWechatMessagePayload) {
		log.info("openId :{} --- > createWechatMessagePayload is :{} ", openId, createWechatMessagePayload);
		// A null payload writes nothing, and a Redis error is only logged.
		if (createWechatMessagePayload == null) {
			return;
		}
		try {
			redisDefaultService.set(WechatMessagePayload.getKey(openId),
					WechatMessagePayload.instanceJsonPayloadFromWeChat(createWechatMessagePayload.getLastChatOrgId())
							.getBytes());
			log.info("success to set chat payload for user : {} , {} ", createWechatMessagePayload,
					createWechatMessagePayload.getLastChatOrgId());
		} catch (Exception e) {
			log.info("[reset error] :{} ", createWechatMessagePayload, createWechatMessagePayload.getLastChatOrgId());
		}
	}

	/**
	 * Builds the reply for one event. SUBSCRIBE and SCAN need a verified authorizer found by the
	 * account user name, then try QR-code handling before falling back; MENU_CLICK reads the
	 * free-version menu or the custom menu; MENU_VIEW only reports the click. Anything that breaks
	 * out of the switch ends with the empty reply.
	 */
	private String generateEventResponse(WechatEventMessage message) {
		switch (message.getEvent()) {
		case SUBSCRIBE: {
			WechatSubscribeEventMessage subscribeMsg = (WechatSubscribeEventMessage) message;
			// The authorizer is found by the account user name the message was sent to, not by the
			// sender.
			AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(subscribeMsg.getToUserName());
			if (authorizerInfo == null || !authorizerInfo.isPassedVerify()) {
				return generateDefaultResponse();
			}

			// With a blank ticket the event is a plain subscribe and goes straight to the
			// configured subscribe reply below.
			if (StringUtils.isNotBlank(subscribeMsg.getTicket())) {
				String params = subscribeMsg.getEventKey();
				log.debug("SUBSCRIBE:{}", params);
				// The QR type is parsed from the event key; a null result is logged and also falls
				// through to the subscribe reply.
				QRCodeType qwCodeType = QRCodeSceneStr.parseQRCodeType(params);
				// The labelled block lets the default case leave the QR-code handling entirely and
				// go straight to the subscribe reply. QR_SCENE, and SUBCRIBE_WITH_ORG_ID when the
				// account is not free, fall out of the switch into the scene-id lookup below.
				qrCodeScene: if (qwCodeType != null) {
					switch (qwCodeType) {
					case QR_SCENE:
						break;
					case CUSTOM_ACTIVITY:
						// The activity is found by id and type from the scene string, and the
						// template by the activity type; a missing template leaves the relative
						// path null for the link builder.
						QRCodeSceneStrActivity dto = QRCodeSceneStrActivity.fromSceneStr(params);
						OrgWechatCustomActivity customActivity = customActivityDao.get(dto.getActivityId(),
								dto.getActivityType());
						Template template = templateDao.selectTemplateById(dto.getActivityType());
						String relativePath = template != null ? template.getUrl() : null;
						String webauthUrl = WechatWebAuthLinkBuilder.customActivity(WebAuthScope.BASE,
								authorizerInfo.getAuthorizerAppId(), customActivity.getActivityId(),
								customActivity.getActivityType(), relativePath);
						// The news card becomes the passive reply at once, so this subscriber gets
						// no subscribe reply.
						return PassiveReplyMsgBuilder.newsMsg(message.getToUserName(), message.getFromUserName(),
								customActivity.getTitle(), customActivity.getDescription(), customActivity.getPicUrl(),
								webauthUrl);
					case SUBCRIBE_WITH_ORG_ID:
						// 扫机构ID的二维码订阅
						QRCodeSceneStrSubscribeOrg dto1 = QRCodeSceneStrSubscribeOrg.fromSceneStr(params);
						// Non-null only for free-version accounts, which get the org news card or
						// the not-found text instead of scene handling.
						String freeVersionCheck = orgIdQrCodeReply4FreeVersion(authorizerInfo, message,
								dto1.getOrgId());
						if (freeVersionCheck != null) {
							return freeVersionCheck;
						}
						// 依旧使用QR_SCENE 业务处理
						break;
					default:
						// 其他类型不走二维码场景处理,直接进入关注回复
						break qrCodeScene;
					}
					// Reached for QR_SCENE and for SUBCRIBE_WITH_ORG_ID on non-free accounts; both
					// read a scene id from the same event key.
					QRCodeSceneStrSceneId sceneDto = QRCodeSceneStrSceneId.fromSceneStr(params);
					Long sceneId = sceneDto.getSceneId();
					log.info(
							"sceneDto:{}, subscribeMsg:{}, eventKey:{}, event:{}, fromUserName:{}, toUserName:{}, msgType:{}",
							sceneDto, subscribeMsg, subscribeMsg.getEventKey(), subscribeMsg.getEvent(),
							subscribeMsg.getFromUserName(), subscribeMsg.getToUserName(), subscribeMsg.getMsgType());
					QRCodeScene scene = (null == sceneId) ? null : qrCodeSceneDao.getById(sceneId);
					if (null != scene) {
						// A matching scene takes over the whole reply. With no scene id or no
						// stored scene, processing falls through to the ordinary subscribe reply.
						return wechatQrSceneHandler.handle(scene, subscribeMsg); // 关注事件处理
					}
				} else {
					log.warn("wechat QRCodeType is null - params:{}", params);
				}
			}

			// The configured reply may be null; getSubscribeReply turns it into a passive message
			// that is compared with "success" below.
			OrgWechatReplyForSubscribe reply = replySubscribeDao.getByAppId(authorizerInfo.getAuthorizerAppId());
			String replyContent = PassiveReplyMsgHelper.getSubscribeReply(subscribeMsg.getToUserName(),
					subscribeMsg.getFromUserName(), reply);

			Integer orgId = authorizerInfo.getOrgId();
			OrgAccount orgAccount = orgAccountDao.getAccountById(orgId);
			// The org number from the account row feeds the campus-list link that appendMessage
			// builds for unified accounts.
			OrgWechatDto owDto = new OrgWechatDto(orgId, orgAccount.getNumber(), authorizerInfo.getAuthorizerAppId());

			log.info("reply is :{}  and replyContent : {} ", reply, replyContent);
			// Excluded orgs get an empty reply. The reply record and its passive form have already
			// been loaded at this point but are not used.
			if (excludeForSubscribeOrgIds.contains(orgId)) {
				log.info("find a orgId :{} in white record , so will return default response", orgId);
				return generateDefaultResponse();
			}
			// 添加统一公众号调整机构的判断
			boolean isUnifiedWechatAccount = (unifiedWechatAccountDao.findUnifiedWechatRecord(orgId.longValue(), true,
					DeleteStatus.NORMAL.getValue()) != null) ? true : false;
			// The configured reply goes out only when one exists and its passive form is not
			// "success". After a successful send the method breaks out and returns the empty
			// passive reply, so the user gets the configured reply once, through the
			// customer-service API.
			if ((reply == null || replyContent.equals("success")) == false) {
				// The token is refreshed before the API check, so the validator sees the current
				// authorization state.
				AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerInfo
						.getOrgId());
				try {
					// Throws when the authorization or account cannot call the customer-service
					// API; the catch below then falls back to the built-in default text.
					WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo,
							WechatApi.MSG_CUSTOMER_SERVICE);
					// 如果是统一公众号,需要调整机构
					if (isUnifiedWechatAccount) {
						// For a unified account, only text replies get the campus link appended.
						// The change is made to the loaded reply object and is not written back
						// here.
						MediaType type = MediaType.getByVaule(reply.getMediaType());
						log.info("media type is :{} ", type.getLabel());
						if (type == MediaType.CONTENT) {
							// For example content "Hi" becomes "Hi", two newlines, then
							// "查看校区地址/在线咨询" followed by a link labelled "请点击这里" to the shortened
							// campus list.
							String newContent = reply.getContent() + "\n\n" + appendMessage(owDto);
							reply.setContent(newContent);
						}
					}
					// Sends the configured reply, possibly with the appended campus link, to the
					// subscriber through the customer-service API.
					AutoReplyHelper.sendSubscribeReply(authorizationInfo.getAuthorizerAccessToken(),
							subscribeMsg.getFromUserName(), reply);
				} catch (Exception e) {
					log.error("send subscribeReply error :{} ", e);
					// If the API check or the send fails, the built-in default text is returned as
					// the passive reply.
					return getDefaultSubscribeReply(subscribeMsg, authorizerInfo, isUnifiedWechatAccount);
				}
			} else {
				log.info("will reply default value ");
				// With no configured reply, or one whose passive form is "success", the subscriber
				// gets the built-in default text as the passive reply.
				return getDefaultSubscribeReply(subscribeMsg, authorizerInfo, isUnifiedWechatAccount);
			}
		}
			break;
		// Handles a scan by a user who already follows the account; the same verified-authorizer
		// check as SUBSCRIBE applies.
		case SCAN: {
			WechatSCANEventMessage scanMsg = (WechatSCANEventMessage) message;
			AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(scanMsg.getToUserName());
			if (authorizerInfo == null || !authorizerInfo.isPassedVerify()) {
				return generateDefaultResponse();
			}
			// A scan with a blank ticket breaks out of the switch and gets the empty reply, unlike
			// SUBSCRIBE which still sends a welcome.
			if (StringUtils.isNotBlank(scanMsg.getTicket())) {
				String params = scanMsg.getEventKey();
				log.debug("SCAN:{}", params);
				QRCodeType qwCodeType = QRCodeSceneStr.parseQRCodeType(params);
				if (qwCodeType != null) {
					switch (qwCodeType) {
					case QR_SCENE:
						break;
					case CUSTOM_ACTIVITY:
						QRCodeSceneStrActivity dto = QRCodeSceneStrActivity.fromSceneStr(params);
						OrgWechatCustomActivity customActivity = customActivityDao.get(dto.getActivityId(),
								dto.getActivityType());
						Template template = templateDao.selectTemplateById(dto.getActivityType());
						String relativePath = template != null ? template.getUrl() : null;
						String webauthUrl = WechatWebAuthLinkBuilder.customActivity(WebAuthScope.BASE,
								authorizerInfo.getAuthorizerAppId(), customActivity.getActivityId(),
								customActivity.getActivityType(), relativePath);

						// As on subscribe, the activity news card is returned at once as the
						// passive reply.
						return PassiveReplyMsgBuilder.newsMsg(message.getToUserName(), message.getFromUserName(),
								customActivity.getTitle(), customActivity.getDescription(), customActivity.getPicUrl(),
								webauthUrl);
					case SUBCRIBE_WITH_ORG_ID:
						// 扫机构ID的二维码订阅
						QRCodeSceneStrSubscribeOrg dto1 = QRCodeSceneStrSubscribeOrg.fromSceneStr(params);
						// For free-version accounts this answer replaces all scene handling; for
						// others null lets the scene lookup below run.
						String freeVersionCheck = orgIdQrCodeReply4FreeVersion(authorizerInfo, message,
								dto1.getOrgId());
						if (freeVersionCheck != null) {
							return freeVersionCheck;
						}
						// 依旧使用QR_SCENE 业务处理
						break;
					default:
						// Unlike SUBSCRIBE, an unhandled QR type on scan returns at once. An
						// unparseable one breaks out of the event switch, and both end in the
						// empty reply.
						return generateDefaultResponse();
					}
				} else {
					log.warn("wechat - unknow qwCodeType - params:{}", params);
					break;
				}

				// Reached for QR_SCENE and for non-free SUBCRIBE_WITH_ORG_ID; the scene id comes
				// from the same event key.
				QRCodeSceneStrSceneId sceneDto = QRCodeSceneStrSceneId.fromSceneStr(params);
				Long sceneId = sceneDto.getSceneId();
				log.info("sceneId:{}, scanMsg:{}, eventKey:{}, event:{}, fromUserName:{}, toUserName:{}, msgType:{}",
						sceneDto, scanMsg, scanMsg.getEventKey(), scanMsg.getEvent(), scanMsg.getFromUserName(),
						scanMsg.getToUserName(), scanMsg.getMsgType());
				// A null scene id skips the database lookup; a missing scene row also ends with
				// the empty reply.
				QRCodeScene scene = (null == sceneId) ? null : qrCodeSceneDao.getById(sceneId);
				if (null != scene) {
					return wechatQrSceneHandler.handle(scene, scanMsg); // 扫描事件处理
				}
			}
			break;
		}
		// The click is reported before the verification check, so clicks on unverified accounts
		// are still sent to the monitor.
		case MENU_CLICK: {
			AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
			// 菜单点击监控
			sendMenuVisitMonitor(authorizerInfo, message.getFromUserName());

			if (authorizerInfo == null || !authorizerInfo.isPassedVerify()) {
				return generateDefaultResponse();
			}
			// Free accounts are answered from their fixed menu before the custom menu is read.
			String freeVersionCheck = menuClick4FreeVersion(authorizerInfo, message);
			if (freeVersionCheck != null) {
				return freeVersionCheck;
			}
			// The stored menu JSON is turned into a map from click key to text content; a missing
			// menu or an empty map sends nothing.
			OrgWechatCustomMenu menu = orgWechatCustomMenuDao.getByAuthorizerAppId(authorizerInfo
					.getAuthorizerAppId());
			if (menu != null) {
				Map<String, String> keyVsContentMap = WechatMenuJsonConverter.mapClickKeyVsContent(menu.getJson());
				log.info("eventKey is:{} and keyVsContentMap are :{} ", message.getEventKey(), keyVsContentMap);
				if ((keyVsContentMap != null && keyVsContentMap.isEmpty() == false)) {
					String content = keyVsContentMap.get(message.getEventKey());
					// A click key with no text content gets no message. Text is sent through the
					// customer-service API, and the passive reply stays empty.
					if (StringUtils.isNotBlank(content)) {
						AuthorizationInfo authorizationInfo = authorizationInfoService
								.refreshAccessToken(authorizerInfo.getOrgId());
						// Without a refreshed authorization the text is not sent and the click
						// ends with the empty reply.
						if (authorizationInfo != null) {
							CustomerServiceApiCaller.sendTextMsg(authorizationInfo.getAuthorizerAccessToken(),
									message.getFromUserName(), content);
						}
					}
				}
			}
		}
			break;
		// View clicks are only monitored.
		case MENU_VIEW: {
			// The authorizer may be null here; sendMenuVisitMonitor returns early in that case.
			AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
			// 菜单点击监控
			sendMenuVisitMonitor(authorizerInfo, message.getFromUserName());
		}
			break;
		case UNKNOWN:
			// Unknown events are only logged and get the empty reply.
			log.warn("wechat - receive unknown event message - message:{}", message);
			break;

		default:
			break;

		}

		// Every break above ends here with the empty reply: a completed subscribe send, a finished
		// menu click, a scan with no scene, and events such as UNSUBSCRIBE and LOCATION that have
		// no case.
		return generateDefaultResponse();
	}

	// 追加统一公众号,机构选中连接
	private String appendMessage(OrgWechatDto owDto) {
		// Builds the campus-list URL from the web prefix plus the configured format filled with
		// org number and app id, wraps it in a base-scope web-auth link, shortens it, and returns
		// the fixed prompt with that short link as an anchor.
		StringBuilder sb = new StringBuilder(WechatProperties.getWebMTianXiaoUrlPrefix());
		sb.append(String.format(WechatProperties.getCampusListUrlFormat(), owDto.getOrgNumber(), owDto.getAppId()));
		String campusListUrl = WechatWebAuthLinkBuilder.fansinfo(WebAuthScope.BASE, owDto.getAppId(), sb.toString());
		// The short URL replaces the long web-auth link in the text the user sees.
		String shortUrl = ShortUrlUtil.getShortUrl(campusListUrl);
		String info1 = getHrefLink(shortUrl, "请点击这里");
		String appendContent = "查看校区地址/在线咨询 %s";
		return String.format(appendContent, info1);
	}

	/**
	 * Free accounts get a fixed welcome text. Others get a text built from org info and links.
	 */
	String getDefaultSubscribeReply(WechatSubscribeEventMessage message, AuthorizerInfo authorizerInfo,
			boolean isUnifiedWechatAccount) {
		// 免费版账号
		if (freeVersionService.isFreeAccount(authorizerInfo.getAuthorizerAppId())) {
			// Free-version welcome: the account nickname is placed in the first line, followed by
			// fixed instructions on adding an org by QR code or by number.
			StringBuilder content = new StringBuilder();
			content.append("欢迎关注" + authorizerInfo.getNickName() + "！\n");
			content.append("添加机构后，你可以在线联系机构，在个人中心查看自己的课程及签到情况等信息哦！\n");
			content.append("如何添加机构？\n");
			content.append("扫描机构的二维码，或者直接在对话框中输入机构的天校号就可以了！");
			return PassiveReplyMsgBuilder.textMsg(message.getToUserName(), message.getFromUserName(),
					content.toString());
		}
		// Non-free path: org info supplies the short name and extension, and the account row
		// supplies the org number used in every link below.
		Integer orgId = authorizerInfo.getOrgId();
		OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
		OrgAccount orgAccount = orgAccountDao.getAccountById(orgId);
		OrgWechatDto owDto = new OrgWechatDto(orgId, orgAccount.getNumber(), authorizerInfo.getAuthorizerAppId());
		StringBuilder content = new StringBuilder();
		// Sections are added in a fixed order: greeting, welcome with the short name, micro-site
		// link, trial booking link, contact prompt, then the optional center links and the closing
		// part.
		content.append("致亲爱的你：").append("\n\n");
		content.append("欢迎加入").append(orgInfo.getShortName()).append("大家庭!").append("\n\n");
		// Each MediaType builds its own URL from the org id, org number and app id held in owDto.
		content.append(getHrefLink(MediaType.WANGXIAOZHUYE.getUrl(owDto), orgInfo.getShortName() + "微官网正式上线啦!进来看看有惊喜哦!"))
				.append("\n\n");
		content.append("现在预约体验课，获豪华大礼包（仅限首次预约用户），还在等什么，点击")
				.append(getHrefLink(MediaType.YUYUESHITING.getUrl(owDto), "预约试听")).append("!").append("\n\n");
		content.append("咨询课程？欢迎留下您的姓名、联系方式，我们会有专业的老师帮您详细解答。").append("\n\n");
		// The student and teacher center links are shown only when the account has web-auth
		// permission.
		if (authorizerInfo.hasWebAuthPermission()) {
			content.append("想快速查课表、写评价、看上课记录？不论是学生还是老师，可在“")
					.append(getHrefLink(MediaType.XUESHENGZHONGXIN.getUrl(owDto), "学生中心"))
					.append("/")
					.append(getHrefLink(MediaType.LAOSHIZHONGXIN.getUrl(owDto), "老师中心"))
					.append("”轻松完成，马上进行身份验证吧。").append("\n\n");
		}
		// 如果是统一公众号,在后面追加一段提示信息
		if (isUnifiedWechatAccount == false) {
			// Non-unified accounts end with a phone line and an activity line; unified accounts
			// get the campus link from appendMessage instead.
			TX400Phone tx400Phone = tx400PhoneDao.getByOrgId(orgId);
			// With no 400 record, or a deleted one, the main 400 number plus the org extension is
			// shown.
			if (tx400Phone == null || Flag.getBoolean(tx400Phone.getIsdel())) {
				content.append("有话对我们说？欢迎打电话给我们哟~ ")
						.append(WechatProperties.getMobileNumber400Main() + "转" + orgInfo.getExtension())
						.append(" ，我们将悉心聆听，竭诚为您服务。").append("\n\n");
			} else {
				content.append("有话对我们说？欢迎打电话给我们哟~ ").append(tx400Phone.getPhone400()).append(" ，我们将悉心聆听，竭诚为您服务。")
						.append("\n\n");
			}
			content.append("精彩活动，敬请关注！").append("\n\n");
		} else {
			log.info("======append ");
			// For unified accounts the campus-list prompt replaces both the phone line and the
			// activity line.
			content.append(appendMessage(owDto));
		}

		log.info("content is : {} ", content.toString());

		// The whole text goes back as one passive text message from the account to the subscriber.
		return PassiveReplyMsgBuilder.textMsg(message.getToUserName(), message.getFromUserName(), content
				.toString());
	}

	/**
	 * Wraps text in an anchor with a double-quoted href; for example ("u", "go") gives <a
	 * href="u">go</a>.
	 */
	String getHrefLink(final String href, final String content) {
		String link = "<a href=\"%s\">%s</a>";
		return String.format(link, href, content);
	}

	// 菜单点击监控
	void sendMenuVisitMonitor(AuthorizerInfo authorizerInfo, String openId) {
		// Nothing is reported for a missing authorizer or a blank open id.
		if ((authorizerInfo == null || StringUtils.isBlank(openId))) {
			return;
		}
		try {
			// Any failure from here on, including a missing account row or a failed request, is
			// swallowed and does not change the reply.
			OrgAccount orgAccount = orgAccountDao.getAccountById(authorizerInfo.getOrgId());

			// Sends a GET to the CRM monitor endpoint with the org number, the fan's open id and a
			// fixed type number.
			String url = WechatProperties.getWebCRMUrlPrefix() + "monitor.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("orgNumber", orgAccount.getNumber() + "");
			params.put("userNumber", openId);
			params.put("typeNumber", "10");

			HttpClientUtils.doGet(url, params);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Builds the reply for a text, image or voice message, then gives unified accounts the chance
	 * to replace it with the campus-list reply. Returns the passive reply, or the empty reply when
	 * nothing was built.
	 */
	private String generateOrdinaryResponse(final WechatOrdinaryMessage message) throws WechatException,
			WebServiceException, Exception {
		String reply = "";
		// 统一公众号机制
		ReplyResultStatus rrs = new ReplyResultStatus();
		switch (message.getMsgType()) {
		case TEXT:
			log.info("rrs is:{} ", rrs);
			// The text path may push a keyword reply through the customer-service API and mark
			// rrs, or return a passive reply.
			reply = generateTextOrdinaryResponse((WechatTextMessage) message, rrs);
			break;
		case IMAGE:
			reply = generateImageOrdinaryResponse((WechatImageMessage) message);
			break;
		case VOICE:
			reply = generateVoiceOrdinaryResponse((WechatVoiceMessage) message);
			break;
		case UNKNOWN:
			log.warn("wechat - receive unknown type message - message:{}", message);
			break;

		default:
			break;

		}
		// 统一公众号机制
		log.info("ReplyResultStatus is :{} ", rrs);
		// ReplyResultStatus is set only when a keyword reply was pushed through the
		// customer-service API. In that case the unified-account reply is skipped. The image and
		// voice paths never set the flag, so for them the unified reply is always tried.
		if (rrs.isAuthReply() == false) {
			// Returns null for an unknown account and an empty string when the account is not
			// unified or the fan is not subscribed.
			String unifiedCommonReply = addUnifiedWechatAccountReoly(message);
			// A non-empty unified-account reply replaces whatever passive reply was built above.
			if (GenericsUtils.notNullAndEmpty(unifiedCommonReply)) {
				// The campus text is sent as a passive text message from the account to the
				// sender.
				return PassiveReplyMsgBuilder.textMsg(message.getToUserName(), message.getFromUserName(),
						unifiedCommonReply);
			}
		}
		if (GenericsUtils.notNullAndEmpty(reply)) {
			return reply;
		}
		// Reached when no passive reply was built, for example after an image, after a keyword
		// reply sent through the API, or for an unknown message type.
		return generateDefaultResponse();
	}

	// 统一公众号的固定回复
	private String addUnifiedWechatAccountReoly(WechatOrdinaryMessage message) {
		// Builds the fixed campus-choice text for a unified account: the campus-list link alone,
		// or the last-chat campus link plus the campus-list link when Redis holds a last-chat
		// record for the sender.
		String toUserName = message.getToUserName();
		String fromUserName = message.getFromUserName();
		AuthorizerInfo byUserName = authorizerInfoDao.getByUserName(toUserName);
		// An unknown account returns null, which the caller treats like an empty reply.
		if (byUserName == null) {
			return null;
		}
		String appId = byUserName.getAuthorizerAppId();
		Long orgId = byUserName.getOrgId().longValue();
		UnifiedWechatAccount findUnifiedWechatRecord = unifiedWechatAccountDao.findUnifiedWechatRecord(orgId, true,
				DeleteStatus.NORMAL.getValue());
		// The fan is looked up by open id alone, and must exist and be subscribed for the campus
		// text to be built.
		Fans fans = fansDao.getByOpenId(message.getFromUserName());
		StringBuilder sb = new StringBuilder();
		if (findUnifiedWechatRecord != null && (fans != null) && fans.isSubscribed()) {
			Integer replyFormatType = 1;// 列表地址
			String campusListUrl = "";
			// 增加 lastOrgUrl
			String orgName = "";
			String lastChatCampusUrl = "";
			log.info("find a wechat account with orgId:{} is a unifiedWechatAccount ,and will return fixed reply ");
			// The account's own org supplies the org number for the campus-list URL, while the
			// last-chat link below uses the last chat org's number.
			OrgAccount orgAccount = organizatinInfoAPIService.findOrgAccountWithOrgId(orgId);
			Integer orgNumber = orgAccount.getNumber();
			// The campus-list URL is shortened before it goes into the text, as are the chat URLs
			// below.
			String createCampusListUrl = unifiedWechatAccountService.createCampusListUrl(orgNumber, appId);
			// 短域名转换
			campusListUrl = ShortUrlUtil.getShortUrl(createCampusListUrl);
			// 先查询用户的历史选择机构记录
			String lastChatOrgIdStr = redisDefaultService.getStr(getKey(message.getFromUserName()));
			// A blank value keeps format 1; a value that cannot be parsed into a payload also
			// keeps format 1.
			log.info("lastChatOrgIdStr is :{} ", lastChatOrgIdStr);
			WechatMessagePayload createWechatMessagePayload = null;
			// With a stored last-chat org the reply uses format 2. For example, org "A" gives
			// "您上次咨询[A]校区" with a chat link, then the campus-list link. Without one it uses format
			// 1, the campus-list link only.
			if (GenericsUtils.notNullAndEmpty(lastChatOrgIdStr)) {
				createWechatMessagePayload = WechatMessagePayload.createWechatMessagePayload(lastChatOrgIdStr);
				log.info("createWechatMessagePayload is :{} ", createWechatMessagePayload);
				Integer lastChatOrgId = null;
				if (createWechatMessagePayload != null) {
					lastChatOrgId = createWechatMessagePayload.getLastChatOrgId();
					// The last chat org's short name fills the first placeholder of the format-2
					// text.
					OrgBaseInfoDto orgInfo = orgInfoDao.getBaseInfo(lastChatOrgId);
					orgName = orgInfo.getShortName();
					OrgAccount findOrgAccountWithOrgId = organizatinInfoAPIService
							.findOrgAccountWithOrgId(lastChatOrgId.longValue());
					// The chat URL combines the app id, the last chat org id and number, and the
					// sender's open id, so the link opens that conversation directly.
					String createChatUrl = unifiedWechatAccountService.createChatUrl(appId, lastChatOrgId,
							findOrgAccountWithOrgId.getNumber(), fromUserName);
					lastChatCampusUrl = ShortUrlUtil.getShortUrl(createChatUrl);
					replyFormatType = 2;
				}
			}
			// setMsg
			if (replyFormatType == 1) {
				// For example a short link S gives "<a href='S'>点击这里</a>选择想要咨询的校区" followed by a
				// newline.
				sb.append(String.format(fixedReplayForUnifiedWechatAccountFormat, campusListUrl));
			} else {
				sb.append(String.format(lastChatUrlAppendFormat, orgName, lastChatCampusUrl, campusListUrl));
			}
			// Rewrites the last-chat record with the same org id. Nothing is written when there
			// was no record.
			setUserChatInfo(message.getFromUserName(), createWechatMessagePayload);
		} else {
			// Not a unified account, or no subscribed fan: the result is the empty string and the
			// caller keeps its own reply.
			sb.append("");
		}
		return sb.toString();
	}

	private String getKey(String fromUserName) {
		// For example open id "o1" gives the CRM prefix followed by "o1_LAST_CHAT".
		return RedisKeyEnums.CRM.CRM_PREFIX.getRedisKey() + fromUserName + "_LAST_CHAT";
	}

	/**
	 * Text path: a free-version answer returns first, then text from a known fan is queued, then a
	 * keyword reply is tried. Keyword errors are logged and give the empty reply.
	 */
	private String generateTextOrdinaryResponse(final WechatTextMessage message, ReplyResultStatus replyResultStatus) {
		log.info("普通消息-文本 {} , and replyResultStatus is:{}  ", message, replyResultStatus);
		// Without a known authorizer the message is neither queued nor answered.
		AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
		if (authorizerInfo == null) {
			return generateDefaultResponse();
		}
		Fans fans = fansDao.getByOpenId(message.getFromUserName());
		// 免费版账号
		String freeVersionCheck = txNumerReply4FreeVersion(authorizerInfo, message);
		// A free-version answer returns before queueing, so text to free-version accounts never
		// reaches the consult queue.
		if (freeVersionCheck != null) {
			return freeVersionCheck;
		}

		// Text is queued only for known fans, with emoticon codes converted first.
		if (fans != null) {
			// The consult message carries the type, the create time as a Unix timestamp, org id,
			// app id, sender open id and the fan's show name and head image.
			MessageDto dto = new MessageDto(MsgType.TEXT.getValue(), DateUtil.date2UnixTimestamp(message
					.getCreateTime()), authorizerInfo.getOrgId().intValue(), authorizerInfo.getAuthorizerAppId(),
					message.getFromUserName(), fans.getShowName(), fans.getHeadImgUrl());
			dto.setTextContent(WechatEmoticons.convert(message.getContent()));
			putWechatMessageIntoMQ(dto, authorizerInfo, fans);
		}

		try {
			// Null means no match or a reply already pushed through the API; a non-null value is
			// the passive keyword reply.
			String keywordReply = getKeywordReply(message, authorizerInfo, replyResultStatus);
			log.info("replyResultStatus is :{} and keywordReply is :{} ", replyResultStatus, keywordReply);
			if ((keywordReply != null)) {
				return keywordReply;
			}
		} catch (Exception e) {
			log.error("keywordReply error is :{} ", e);
		}
		return generateDefaultResponse();
	}

	/**
	 * Forwards one consult message to the queue unless the account is an initialised master
	 * unified account. Queue failures are logged and never reach the caller.
	 */
	private void putWechatMessageIntoMQ(MessageDto dto, AuthorizerInfo authorizerInfo, Fans fans) {
		Integer orgId = authorizerInfo.getOrgId();
		try {
			UnifiedWechatAccount findUnifiedWechatRecord = unifiedWechatAccountDao.findUnifiedWechatRecord(
					orgId.longValue(), true, DeleteStatus.NORMAL.getValue());
			log.info("find a findUnifiedWechatRecord :{} with message:{} from fans:{} ", findUnifiedWechatRecord, dto,
					fans);
			// Messages to an initialised master unified account are not queued. If the lookup
			// throws, the message is queued anyway.
			if (findUnifiedWechatRecord != null && findUnifiedWechatRecord.isMaster()
					&& findUnifiedWechatRecord.isInitOver()) {
				log.info("find current message from a unifiedWechatAccount , so will not put it into MQ :{}",
						findUnifiedWechatRecord);
				return;
			}
		} catch (Exception ex) {
			GenericsUtils.logErrorAndInfo(log, ex,
					"encount a exception while search findUnifiedWechatRecord with orgId:{}  ", orgId);
		}

		// The DTO is serialised to JSON and wrapped as a consult-type message of the WeChat source
		// before it is put on the queue.
		String msg = MessageSource.WECHAT.buildConsultTypeMsg(dto.toJsonStr());
		try {
			// If startup failed to build the queue, this put fails inside the try and the message
			// is only logged.
			consultMsgQueue.putMessage(new Message(msg));
			// Logged at info level for both success and failure.
			log.info("put message to consultMsgQueue msg:{}", msg);
		} catch (Exception e) {
			log.info("put message to consultMsgQueue - Exception - msg:{},e:{}", msg, e);
		}
	}

	/**
	 * Returns null when nothing matches, or when the matched reply was sent through the
	 * customer-service API. Returns the passive keyword reply when that API call fails.
	 */
	String getKeywordReply(WechatTextMessage message, AuthorizerInfo authorizerInfo,
			ReplyResultStatus replyResultStatus) {
		// All keyword rules of the account are loaded, with null as the second search argument,
		// and KeyWordMatcher picks the one matching the text, or null.
		List<OrgWechatReplyForKeyword> replyList = replyForKeywordDao.search(authorizerInfo.getAuthorizerAppId(), null);
		OrgWechatReplyForKeyword reply = KeyWordMatcher.match(message.getContent(), replyList);
		log.info("for message :{}  and replyResultStatus is:{}  and reply is :{}", message, replyResultStatus, reply);
		if (reply != null) {
			// The token is refreshed only after a match, so unmatched text makes no authorization
			// call.
			AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerInfo
					.getOrgId());
			try {
				// The API check and send both sit in the try, so either failing turns into the
				// passive keyword reply.
				WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo,
						WechatApi.MSG_CUSTOMER_SERVICE);
				// 增加标记逻辑
				AutoReplyHelper.sendKeywordReply(authorizationInfo.getAuthorizerAccessToken(),
						message.getFromUserName(), reply);
				log.info("find a auth reply ,so will set replyResultStatus true :{} ", replyResultStatus);
				// The free-version and voice paths pass null, so their keyword replies never set
				// the flag.
				if (replyResultStatus != null) {
					replyResultStatus.setAuthReply(true);
				}
			} catch (Exception e) {
				log.error("log error :{} ", e);
				// The passive keyword reply is returned and the status flag stays unset, so the
				// unified-account reply may still replace it.
				return PassiveReplyMsgHelper.getKeywordReply(message.getToUserName(), message.getFromUserName(), reply);
			}
		}

		return null;
	}

	/**
	 * Image path: downloads the image from WeChat, uploads it to storage, stores a storage row,
	 * reads its size and queues a picture consult message. The sender always gets the empty reply.
	 */
	private String generateImageOrdinaryResponse(WechatImageMessage message) throws WechatException,
			WebServiceException, Exception {
		log.info("is image message :{} ", message);
		// Unknown fans, unknown accounts, free-version accounts and accounts without a refreshed
		// authorization get the empty reply with no download.
		Fans fans = fansDao.getByOpenId(message.getFromUserName());
		if (fans == null) {
			return generateDefaultResponse();
		}
		AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
		if (authorizerInfo == null) {
			return generateDefaultResponse();
		}
		if (freeVersionService.isFreeAccount(authorizerInfo.getAuthorizerAppId())) {
			return generateDefaultResponse();
		}
		AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerInfo.getOrgId());
		if (authorizationInfo == null) {
			return generateDefaultResponse();
		}
		// 上传附件，用于保存聊天记录

		log.info("prepared to upload file to remote");
		// The org id is used as the upload uid.
		Long uid = Long.parseLong(authorizerInfo.getOrgId() + "");
		File localFile = null;
		Integer storageId = null;
		String url = null;
		int imageWidth = 0;
		int imageHeight = 0;
		try {
			// The image is fetched from WeChat's temporary media by media id with the account's
			// access token.
			byte[] data = WechatMediaApiHelper.downloadTempMedia(authorizationInfo.getAuthorizerAccessToken(),
					message.getMediaId());
			if (data != null)
				log.info("data is :{} ", data.length);
			// The bytes are saved locally as JPG whatever their actual format; the local file also
			// serves for reading the dimensions below.
			localFile = LocalFileHelper.saveToLocal(data, MIMEType.JPG);
			// The upload uses the org id as uid and returns the list of stored files.
			UploadResult result = FileUploadUtils.uploadToRemote(uid, localFile, false);

			if (localFile != null) {
				log.info("local file's path is :{} ", localFile.getAbsolutePath());
			}
			// Only the first uploaded file is stored. An upload with no files ends with the empty
			// reply.
			OrgStorage saveToObj = saveToObj(result, MIMEType.JPG);
			if (saveToObj == null) {
				log.info("update file with message fail :{} so will return generatoeDefaultResponse", message);
				return generateDefaultResponse();
			}
			// The row is saved before its id and URL are read, because both come from the saved
			// object.
			saveToDb(saveToObj); // just save to db
			storageId = saveToObj.getId();
			log.info("saveToObj is :{} ", saveToObj);
			// The public URL is built from the stored file id, serial number and mime type.
			url = StorageUtil.constructUrl(saveToObj.getFid(), saveToObj.getSn(), saveToObj.getMimeType());
			log.info("url is :{} ", url);
			// The dimensions are read before finally deletes the local file. If the image cannot
			// be decoded, width and height stay 0.
			BufferedImage image = ImageIO.read(localFile);
			if (image != null) {
				imageWidth = image.getWidth();
				imageHeight = image.getHeight();
			}
		} catch (Exception e) {
			// Any failure in download, upload, save or decode gives the empty reply and nothing is
			// queued; finally still removes the local file.
			log.error("wechat - generateImageOrdinaryResponse - exception", e);
			return generateDefaultResponse();
		} finally {
			if (localFile != null) {
				LocalFileHelper.deleteFile(localFile);
			}
		}
		// The consult message is built only after the file is stored, with the storage id, URL and
		// pixel size.
		MessageDto dto = new MessageDto(MsgType.PICTURE.getValue(), DateUtil.date2UnixTimestamp(message
				.getCreateTime()), authorizerInfo.getOrgId().intValue(), authorizerInfo.getAuthorizerAppId(),
				message.getFromUserName(), fans.getShowName(), fans.getHeadImgUrl());
		dto.setImageContent(storageId, url, imageHeight, imageWidth);
		putWechatMessageIntoMQ(dto, authorizerInfo, fans);
		// Images are only forwarded to the queue; the user always gets the empty reply.
		return generateDefaultResponse();
	}

	/**
	 * Voice path: recognised text and non-amr formats are re-sent through the text path; amr
	 * without recognition is downloaded, stored, timed and queued as a voice consult message.
	 * Unknown fans get the empty reply.
	 */
	private String generateVoiceOrdinaryResponse(WechatVoiceMessage message) throws WechatException,
			WebServiceException, Exception {
		Fans fans = fansDao.getByOpenId(message.getFromUserName());
		if (fans == null) {
			return generateDefaultResponse();
		}
		// Recognised speech goes through the text path as a new text message, prefixed "[语音识别] ".
		// The null status means it never suppresses the unified reply.
		if (StringUtils.isNotBlank(message.getRecognition())) {
			// For example recognition "你好" becomes the text "[语音识别] 你好", which is queued and
			// keyword-matched like typed text.
			WechatTextMessage textMessage = new WechatTextMessage("[语音识别] " + message.getRecognition());
			textMessage.setCreateTime(message.getCreateTime());
			textMessage.setFromUserName(message.getFromUserName());
			textMessage.setMsgId(message.getMsgId());
			textMessage.setMsgType(message.getMsgType());
			textMessage.setToUserName(message.getToUserName());
			return generateTextOrdinaryResponse(textMessage, null);
		} else if (!message.getFormat().toLowerCase().equals("amr")) {
			// For example format "SPEEX" becomes the text "[不支持的语音类型] speex" and goes through the
			// text path.
			WechatTextMessage textMessage = new WechatTextMessage("[不支持的语音类型] " + message.getFormat().toLowerCase());
			textMessage.setCreateTime(message.getCreateTime());
			textMessage.setFromUserName(message.getFromUserName());
			textMessage.setMsgId(message.getMsgId());
			textMessage.setMsgType(message.getMsgType());
			textMessage.setToUserName(message.getToUserName());
			return generateTextOrdinaryResponse(textMessage, null);
		}

		// Only amr voice without recognition reaches this point; free-version accounts then get
		// the empty reply with no download.
		AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
		if (freeVersionService.isFreeAccount(authorizerInfo.getAuthorizerAppId())) {
			return generateDefaultResponse();
		}
		AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerInfo.getOrgId());
		Long uid = Long.parseLong(authorizerInfo.getOrgId() + "");
		File localFile = null;
		Integer storageId;
		OrgStorage orgStorage;
		Integer voiceLength;
		try {
			byte[] data = WechatMediaApiHelper.downloadTempMedia(authorizationInfo.getAuthorizerAccessToken(),
					message.getMediaId());
			localFile = LocalFileHelper.saveToLocal(data, MIMEType.AMR);
			UploadResult result = FileUploadUtils.uploadToRemote(uid, localFile, false);
			// An upload with no files gives a null id, and the intValue call then throws into the
			// catch, so the message ends with the empty reply.
			storageId = saveToDb(result, MIMEType.AMR);
			orgStorage = orgStorageDao.getById(storageId.intValue());
			// The duration is taken from the local amr file before finally deletes it.
			voiceLength = Integer.parseInt(AudioUtil.getAmrDuration(localFile) + "");
		} catch (Exception e) {
			log.error("wechat - generateVoiceOrdinaryResponse - exception", e);
			return generateDefaultResponse();
		} finally {
			if (localFile != null) {
				LocalFileHelper.deleteFile(localFile);
			}
		}
		MessageDto dto = new MessageDto(MsgType.VOICE.getValue(), DateUtil.date2UnixTimestamp(message
				.getCreateTime()), authorizerInfo.getOrgId().intValue(), authorizerInfo.getAuthorizerAppId(),
				message.getFromUserName(), fans.getShowName(), fans.getHeadImgUrl());
		// The URL is built from the stored row, and the length is the duration read from the local
		// amr file.
		dto.setVoiceContent(storageId, StorageUtil.constructUrl(orgStorage), voiceLength);
		putWechatMessageIntoMQ(dto, authorizerInfo, fans);
		// As with images, voice is only queued and the sender gets the empty reply.
		return generateDefaultResponse();
	}

	/**
	 * Builds a thanks text with the org short name and the org's stored text of type 3101 when it
	 * is not blank, then returns it encrypted with WechatCryptUtils. Any failure, including a
	 * missing authorizer, is rethrown as WebServiceException.
	 */
	@SuppressWarnings("unused")
	private String generateSubscribeEventResponse(final WechatSubscribeEventMessage message) {
		try {
			AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
			OrgInfo orgInfo = orgInfoDao.getOrgInfo(authorizerInfo.getOrgId());

			OrgTxtMsg brief = orgTxtMsgDao.getOrgTxtByIdAndType(authorizerInfo.getOrgId(), 3101);
			StringBuilder msg = new StringBuilder();
			String intro = "";
			if (brief != null && StringUtils.isNotBlank(brief.getValue())) {
				intro = brief.getValue();
			}
			msg.append("感谢关注【").append(orgInfo.getShortName()).append("】。").append(intro);
			String content = msg.toString();

			String response = WechatCryptUtils.encryptMsg(message.getFromUserName(), message.getToUserName(),
					"text", content);
			log.info("wechat - return subscribe event response:{}", response);
			return response;
		} catch (Exception e) {
			throw new WebServiceException(e);
		}
	}

	// 存储工具

	private Integer saveToDb(UploadResult uploadResult, MIMEType mimeType) {
		// Builds the storage row, saves it and returns its id as read back from the object after
		// save; an upload with no files returns null and saves nothing.
		OrgStorage orgStorage = saveToObj(uploadResult, mimeType);
		if (orgStorage == null) {
			return null;
		}
		orgStorageDao.save(orgStorage, true);
		return orgStorage.getId();
	}

	/**
	 * Saves an already built row; a null row is skipped.
	 */
	private void saveToDb(OrgStorage orgStorage) {
		if (orgStorage != null) {
			orgStorageDao.save(orgStorage, true);
		}
	}

	/**
	 * Builds a storage row from the first uploaded file only, with create and update time set to
	 * the same instant. It returns null for an empty file list.
	 */
	private OrgStorage saveToObj(UploadResult uploadResult, MIMEType mimeType) {
		// Only the first file of the upload result is used; further files are ignored.
		List<UploadResult.UploadFile> uploadFiles = uploadResult.getFiles();
		if (uploadFiles.size() == 0) {
			return null;
		}
		UploadResult.UploadFile uploadFile = uploadFiles.get(0);
		OrgStorage orgStorage = new OrgStorage();
		orgStorage.setFid(uploadFile.getFid());
		orgStorage.setSn(uploadFile.getSn());
		orgStorage.setSize(uploadFile.getSize());
		orgStorage.setMimeType(mimeType.getCode());
		Date now = new Date();
		orgStorage.setCreateTime(now);
		orgStorage.setUpdateTime(now);
		orgStorage.setIsDel(DeleteStatus.NORMAL.getValue());
		orgStorage.setSource((short) (0));
		return orgStorage;
	}

	/**
	 * Returns true when the key was absent and has now been written with a 20-second expiry. A
	 * Redis error also returns true, so the message is processed rather than dropped.
	 */
	public boolean isFirstTimeHandle(String key) {
		// Deduplication check shared by event and ordinary messages; the key is written with an
		// empty value and lives 20 seconds.
		log.info("Wechat - isFirstTimeHandle - check - key:{}", key);
		// The connection is taken before the try, so a failure to obtain it propagates to handle
		// rather than returning true.
		RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
		try {
			// Selects the DB configured for WeChat before the check, and the connection is
			// released in finally.
			connection.select(WechatProperties.getRedisDB()); // 切换DB
			// For example the first call for key K sets it and returns true; a second call for K
			// within 20 seconds finds it set and returns false.
			if (!Boolean.TRUE.equals(connection.setNX(key.getBytes(), "".getBytes()))) {
				return false;
			}
			// The expiry is set in a separate command after SETNX succeeds.
			connection.expire(key.getBytes(), 20L);
			return true;
		} catch (Exception e) {
			log.error("Wechat - isFirstTimeHandle - exception - e:{}", e);
			return true;
		} finally {
			RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
		}
	}

	// 粉丝数据预处理
	public Fans fansPretreatment(WechatAbstractMessage message) {
		// Keeps the local fan record in step with the incoming message and returns it, or null
		// when nothing is done. Unknown fans are fetched from WeChat and inserted; known fans are
		// updated on ordinary messages and on subscribe, unsubscribe and location events.
		Fans fans = null;

		// The fan is looked up by open id before the account checks, but is not returned when
		// those checks fail.
		fans = fansDao.getByOpenId(message.getFromUserName());

		AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
		// No fans work is done while a fans sync is running, or for missing or unverified
		// accounts. The method then returns null even if a fan record exists.
		if (authorizerInfo == null || !authorizerInfo.isPassedVerify()
				|| authorizerInfo.getFansSyncStatus() == WechatDataSyncStatus.ONGOING.getValue()) {
			return null;
		}
		if (fans == null) {
			AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerInfo
					.getOrgId());
			// Fetching an unknown fan from WeChat needs the user-management permission. Errors
			// from that call are swallowed and give null.
			if (authorizationInfo == null
					|| !authorizationInfo.hasFunc(WechatPermission.USER_MANAGE.getValue())) {
				return null;
			}
			try {
				fans = FansServiceApiHelper.getFansInfo(authorizationInfo.getAuthorizerAccessToken(),
						message.getFromUserName());
			} catch (Exception e) {
				log.warn("fansPretreatment - getFansInfo - exception:{}", e);
			}
			if (fans == null) {
				return null;
			}
			// Basic attributes are initialised before this method sets its own fields, so the
			// fields set below override any defaults for them.
			fans.initBasicAttribute();
			// A new fan who first appears through an event gets epoch 0 as last communication
			// time. Only an ordinary message counts as communication.
			if (message instanceof WechatOrdinaryMessage) {
				fans.setLastCommunicationTime(new Date());
			} else {
				fans.setLastCommunicationTime(new Date(0));
			}
			fans.setAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
			// With the conversion switch on and a head image URL, the image is copied into own
			// storage under uid 0 and its URL kept; an upload failure is logged and leaves that
			// field unset. Otherwise the field is set to the empty string.
			if (StringUtils.isNotBlank(fans.getHeadImgUrl()) && WechatProperties.getSwitchFansImgConvert()) {
				try {
					MIMEType mime = MIMEType.JPG;
					// Only the first uploaded file is used; an empty result throws here and is
					// caught below.
					UploadResult result = FileUploadUtils.uploadToRemote(0L, fans.getHeadImgUrl(), MIMEType.JPG, false);
					UploadResult.UploadFile uploadFile = result.getFiles().get(0);
					this.saveToDb(result, mime);

					String headImgUrlGsx = StorageUtil.constructUrl(uploadFile.getFid(), uploadFile.getSn(),
							mime.getCode());
					fans.setHeadImgUrlGsx(headImgUrlGsx);
				} catch (Exception e) {
					log.warn("fansPretreatment - headImgUrlGsx - exception:{}", e);
				}
			} else {
				fans.setHeadImgUrlGsx("");
			}
			try {
				// A duplicate key means a row for this fan already exists, so that stored row is
				// reloaded and returned instead.
				fansDao.save(fans, true);
			} catch (DuplicateKeyException ce) {
				fans = fansDao.getByOpenId(message.getFromUserName());
			}
			log.info("wechat - MessageReceiveServiceImpl - save fans - fans:{}", fans);
		} else {
			if (message instanceof WechatOrdinaryMessage) {
				// Known fans get the current time as last communication time on every ordinary
				// message.
				fans.setLastCommunicationTime(new Date());
				// Sending an ordinary message marks the fan as subscribed again.
				fans.setSubscribe(1);
				log.info("wechat - MessageReceiveServiceImpl - WechatOrdinaryMessage - update fans - fans:{}", fans);
				fansDao.update(fans, true);
			} else if (message instanceof WechatEventMessage) {
				switch (((WechatEventMessage) message).getEvent()) {
				case SUBSCRIBE:
					// Only a change from not-subscribed records a new subscribe time, so repeated
					// subscribe events keep the first time.
					if (fans.getSubscribe() != 1) {
						fans.setSubscribe(1);
						fans.setSubscribeTime(new Date());
						log.info("wechat - MessageReceiveServiceImpl - SUBSCRIBE - update fans - fans:{}", fans);
						fansDao.update(fans, true);
					}
					break;
				case UNSUBSCRIBE:
					// Unsubscribe clears the flag and is stored at once; the subscribe time is
					// left as it was.
					fans.setSubscribe(0);
					log.info("wechat - MessageReceiveServiceImpl - UNSUBSCRIBE - update fans - fans:{}", fans);
					fansDao.update(fans, true);
					break;
				case LOCATION:
					WechatLocationEventMessage locationEventMessage = (WechatLocationEventMessage) message;
					// The reported longitude and latitude are stored on the fan before the nearest
					// campus is looked up with them.
					fans.setLongitude(locationEventMessage.getLongitude());
					fans.setLatitude(locationEventMessage.getLatitude());
					OrgAccount orgAccount = orgAccountDao.getAccountById(authorizerInfo.getOrgId());
					// The default org number is taken from the campus closest to the reported
					// position. It is updated only when the account's org is found.
					if (orgAccount != null) {
						CampusInfoDto findCloseOrgInfo = unifiedWechatAccountService.findCloseOrgInfo(orgAccount
								.getNumber().longValue(), fans.getLongitude(), fans.getLatitude());
						// The nearest campus is searched among those of the account's org number,
						// using the fan's new position.
						fans.setDefaultOrgNumber(findCloseOrgInfo.getOrgNumber());
					}
					log.info("wechat - MessageReceiveServiceImpl - LOCATION - update fans - fans:{}", fans);
					fansDao.update(fans, true);
					break;
				default:
					break;
				}
			}
		}
		return fans;
	}

	/**
	 * Reads mns.properties, builds a CloudAccount from the access key id, secret and endpoint, and
	 * keeps a reference to the queue named by consult.msg.queue. A failure is only logged, so the
	 * bean still starts with no queue.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		try {
			Properties mnsProperties = PropertiesReader.getProperties("mns.properties");
			CloudAccount cloudAccount = new CloudAccount(mnsProperties.getProperty("mns.accesskeyid"),
					mnsProperties.getProperty("mns.accesskeysecret"), mnsProperties.getProperty("mns.accountendpoint"));
			consultMsgQueue = cloudAccount.getMNSClient().getQueueRef(
					mnsProperties.getProperty("consult.msg.queue"));
		} catch (Exception e) {
			log.error("init cloud account error:" + e);
		}
	}

	@Override
	public void pushConsultation(String orgNumber, String openId) {

	}

	/**
	 * Returns null for non-free accounts and for unknown click keys, so the caller goes on to the
	 * custom menu.
	 */
	String menuClick4FreeVersion(AuthorizerInfo authorizerInfo, WechatEventMessage message) {
		// Non-free accounts return null so the custom menu handles the click.
		if (!freeVersionService.isFreeAccount(authorizerInfo.getAuthorizerAppId())) {
			return null;
		}
		// An unknown click key returns null so the custom menu is tried next.
		FreeVersionMenuClick obj = FreeVersionMenuClick.getByKey(message.getEventKey());
		if (obj == null) {
			log.error("freeVersion unknown click key");
			return null;// 未知点击
		}
		List<Long> orgIds = new ArrayList<>();
		StringBuilder reply = new StringBuilder();
		WechatOpenIdEntityType entityType = null;
		// Only the student and teacher center keys list orgs; any other known key leaves the list
		// empty and gets the binding instructions.
		switch (obj) {
		case STUDNET_CENTER:
			orgIds = wechatOpenIdRecordService.listOrgIdBy(authorizerInfo.getAuthorizerAppId(),
					message.getFromUserName(), WechatOpenIdEntityType.STUDENT);
			entityType = WechatOpenIdEntityType.STUDENT;
			break;
		case TEACHER_CENTER:
			orgIds = wechatOpenIdRecordService.listOrgIdBy(authorizerInfo.getAuthorizerAppId(),
					message.getFromUserName(), WechatOpenIdEntityType.TEACHER);
			entityType = WechatOpenIdEntityType.TEACHER;
			break;
		default:
			break;
		}
		List<Integer> orgIdsInteger = new ArrayList<Integer>();
		for (Long longId : orgIds) {
			// Only orgs without their own authorization record are listed.
			if (authorizationInfoDao.getByOrgId(longId.intValue()) == null) {
				orgIdsInteger.add(longId.intValue());
			}
		}
		// With no listable org, the user gets binding instructions instead.
		if (CollectionUtils.isEmpty(orgIdsInteger)) {
			reply.append("你还没有绑定的机构哦！可以通过以下方式绑定机构：").append("\n")
					.append("扫描机构的二维码，或直接在对话框中输入机构的天校号就可以了！");
		} else {
			// The org infos are turned into center links for the chosen entity type under this app
			// id.
			List<OrgInfo> orgInfos = orgInfoDao.getOrgInfos(orgIdsInteger);
			List<OrgCenterInfo> list = OrgCenterInfo.convertBy(authorizerInfo.getAuthorizerAppId(), orgInfos,
					entityType);
			// The heading is added only when at least one link was built.
			if (CollectionUtils.isNotEmpty(list)) {
				reply.append("想要查看哪个机构,点击机构名称直接访问");
			}
			boolean useShortUrl = false;
			String url = null;
			// Links are shortened only when there are two or more orgs, for example two bound orgs
			// give two short links. A single org keeps its full URL.
			if (list.size() > 1) {
				useShortUrl = true;
			}
			// Each org becomes an anchor with its short name, separated by blank lines.
			for (OrgCenterInfo cInfo : list) {
				if (useShortUrl) {
					url = ShortUrlUtil.getShortUrl(cInfo.getUrl());
				} else {
					url = cInfo.getUrl();
				}
				reply.append("\n\n").append(getHrefLink(url, cInfo.getOrgShortName()));
			}
		}
		// The list or the binding instructions go back as one passive text message.
		return PassiveReplyMsgBuilder.textMsg(message.getToUserName(), message.getFromUserName(), reply.toString());
	}

	/**
	 * Returns null for non-free accounts. Otherwise a keyword match wins, and non-numeric text
	 * gets the empty reply.
	 */
	String txNumerReply4FreeVersion(AuthorizerInfo authorizerInfo, WechatTextMessage message) {
		// Free-version text handling: keyword reply first, then numeric text looked up as an org
		// extension. Non-free accounts return null and the normal text path runs.
		if (!freeVersionService.isFreeAccount(authorizerInfo.getAuthorizerAppId())) {
			return null;
		}
		// The null status means this keyword reply never sets the suppression flag.
		String keywordReply = getKeywordReply(message, authorizerInfo, null);
		if (keywordReply != null) {
			return keywordReply;
		}
		// For example "abc" gets the empty reply, while "8123" goes on to the extension lookup.
		if (message.getContent().contains("\\.") || (NumberUtils.isNumber(message.getContent()) == false)) {
			return generateDefaultResponse();
		}
		// The numeric text is looked up as an org extension. A free org gets a news card linking
		// to its center-select page, and anything else gets the not-found text.
		OrgInfo orgInfo = orgInfoDao.getByExtension(message.getContent());
		// The found org must itself be a free-version org to get the news card.
		if (orgInfo != null && freeVersionService.isFreeAccount(orgInfo.getOrgId())) {
			OrgAccount org = orgAccountDao.getById(orgInfo.getOrgId());
			// The center-select link combines the org id with the receiving account's app id.
			String url = OrgCenterInfo.getCenterSelectUrl(org.getId().longValue(), authorizerInfo.getAuthorizerAppId());

			return PassiveReplyMsgBuilder.newsMsg(message.getToUserName(), message.getFromUserName(),
					orgInfo.getShortName() + ": 需要您完善一下信息哦!", "", WechatProperties.getOrgCenterImg(), url);
		}
		// No org for the number, or a non-free org, gives the not-found text.
		return PassiveReplyMsgBuilder.textMsg(message.getToUserName(), message.getFromUserName(),
				"机构不存在。 请核对机构天校号后重新输入,或扫码关注。");
	}

	/**
	 * Same as the text lookup but by org id from the QR code. Returns null for non-free accounts
	 * so the normal scene handling continues.
	 */
	String orgIdQrCodeReply4FreeVersion(AuthorizerInfo authorizerInfo, WechatEventMessage message, Integer orgId) {
		// QR-code variant of the free-version lookup: the org id comes from the scene string, and
		// no keyword reply is tried first.
		if (!freeVersionService.isFreeAccount(authorizerInfo.getAuthorizerAppId())) {
			return null;
		}
		// A missing org or a non-free org gives the not-found text, and that text ends QR handling
		// in the caller.
		OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
		if (orgInfo != null && freeVersionService.isFreeAccount(orgInfo.getOrgId())) {
			OrgAccount org = orgAccountDao.getById(orgInfo.getOrgId());
			String url = OrgCenterInfo.getCenterSelectUrl(org.getId().longValue(), authorizerInfo.getAuthorizerAppId());

			return PassiveReplyMsgBuilder.newsMsg(message.getToUserName(), message.getFromUserName(),
					orgInfo.getShortName() + ": 需要您完善一下信息哦!", "", WechatProperties.getOrgCenterImg(), url);
		}
		return PassiveReplyMsgBuilder.textMsg(message.getToUserName(), message.getFromUserName(),
				"机构不存在。 请核对机构天校号后重新输入,或扫码关注。");
	}

	/**
	 * Per-message flag telling generateOrdinaryResponse whether a keyword reply was already sent
	 * through the customer-service API.
	 */
	static class ReplyResultStatus {
		/**
		 * Set to true only by getKeywordReply after a successful send through the customer-service
		 * API.
		 */
		private boolean isAuthReply;
		private String replyContent;

		public boolean isAuthReply() {
			return isAuthReply;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public void setAuthReply(boolean isAuthReply) {
			this.isAuthReply = isAuthReply;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		/**
		 * Equality compares both fields; canEqual keeps it symmetric with subclasses that override
		 * canEqual.
		 */
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof ReplyResultStatus))
				return false;
			ReplyResultStatus other = (ReplyResultStatus) o;
			if (!other.canEqual(this))
				return false;
			if (this.isAuthReply() != other.isAuthReply())
				return false;
			Object this$replyContent = this.getReplyContent();
			Object other$replyContent = other.getReplyContent();
			if (this$replyContent == null ? other$replyContent != null : !this$replyContent
					.equals(other$replyContent))
				return false;
			return true;
		}

		protected boolean canEqual(Object other) {
			return other instanceof ReplyResultStatus;
		}

		/**
		 * For example a true flag and null content give (1 × 59 + 79) × 59 + 43 = 8185.
		 */
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			result = result * PRIME + (this.isAuthReply() ? 79 : 97);
			Object $replyContent = this.getReplyContent();
			result = result * PRIME + ($replyContent == null ? 43 : $replyContent.hashCode());
			return result;
		}

		public String toString() {
			return "MessageReceiveServiceImpl.ReplyResultStatus(isAuthReply=" + this.isAuthReply()
					+ ", replyContent=" + this.getReplyContent() + ")";
		}
	}
}
