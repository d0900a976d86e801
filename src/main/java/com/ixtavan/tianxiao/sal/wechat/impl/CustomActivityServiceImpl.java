/*
 * Links an activity, identified by its id and type or template id, to a WeChat account's QR code
 * image and a base-scope web-auth link, and reads that link back. createCustomActivity refreshes
 * the org's access token, generates the QR code, saves the record and returns a DTO whose web-auth
 * URL uses the template path for the type. createCustomActivityForReplace decides whether the
 * origin org's own account can host the activity or a replacement org's account must. In the
 * replacement case it also registers an exact-match keyword auto-reply that links to a short URL
 * of the activity page, and records the origin/replacement pair. getCustomActivity reads the
 * record and, for a replaced record, swaps in the QR image of the origin org's account, or of the
 * free-version account, from storage.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.activity.constants.TemplateConstant;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityWechatReplaceDao;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.po.ActivityWechatReplace;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatAppServiceType;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomActivityDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomActivity;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizerInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.AutoReplyService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatFreeVersionService;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeDto;
import com.ixtavan.tianxiao.sal.wechat.helper.qrcode.WechatQRCodeLinkHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;
import com.ixtavan.tianxiao.sal.wechat.util.StorageUtil;
import com.ixtavan.tianxiao.util.ShortUrlUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityServiceImpl implements CustomActivityService {
	
	private static final Logger log = LoggerFactory.getLogger(CustomActivityServiceImpl.class);
	@Autowired
	private AuthorizationInfoService authorizationInfoService;
	
	@Autowired
	private OrgWechatCustomActivityDao customActivityDao;
	
	@Autowired
	private AuthorizerInfoService authorizerInfoService;
	
	@Autowired
	private AutoReplyService autoReplyService;
	
	@Autowired
	private TemplateDao templateDao;
	
	@Autowired
	private OrgStorageDao orgStorageDao;
	
	@Autowired
	private ActivityWechatReplaceDao activityWechatReplaceDao;
	
	@Autowired
	private WechatFreeVersionService wechatFreeVersionService;
	

	@Override
	@Transactional(rollbackFor = Exception.class)
	public CustomActivityDto createCustomActivity(int orgId, int activityId, int activityType, String title, String description, String picUrl) throws Exception {
        // The refreshed authorization supplies both the token for QR generation and the app id
        // stored on the record; in the replacement path orgId is the replacement org, so its
        // account owns the QR code.
        AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(orgId);
        QRCodeDto qrCodeDto = WechatQRCodeLinkHelper.getQRCodeDtoForCustomActivity(authorizationInfo.getAuthorizerAccessToken(), activityId, activityType);
        String qrCodeImgUrl = WechatQRCodeLinkHelper.getGsxImgUrl(qrCodeDto);
        OrgWechatCustomActivity customActivity = new OrgWechatCustomActivity();
        customActivity.setAuthorizerAppId(authorizationInfo.getAuthorizerAppId());
        customActivity.setActivityType(activityType);
        customActivity.setActivityId(activityId);
        customActivity.setQrCodeUrl(qrCodeImgUrl);
        customActivity.setTitle(title);
        customActivity.setDescription(description);
        customActivity.setPicUrl(picUrl);
        customActivity.setCreateTime(new Date());
        try {
            // A failed save is logged and rethrown so the rollbackFor = Exception transaction
            // undoes this call and, when called from createCustomActivityForReplace, the whole
            // replacement flow.
            customActivityDao.save(customActivity, true);
            log.info("wechat - CustomActivityServiceImpl - createCustomActivity - obj:{}", customActivity);
        } catch (Exception e) {
        	log.error("wechat - CustomActivityServiceImpl - createCustomActivity - exception - obj:{}", customActivity);
            throw e;
        }
        
        // The page path is chosen by activityType; the replacement flow passes its templateId
        // here, so the template id picks the path.
        String relativePath = TemplateConstant.getTemplateUrl(activityType);
        CustomActivityDto dto = new CustomActivityDto();
        dto.setActivityId(activityId);
        dto.setActivityType(activityType);
        dto.setAuthorizerAppId(authorizationInfo.getAuthorizerAppId());
        dto.setQrCodeUrl(qrCodeImgUrl);
        // The link is built for the same app id that generated the QR code.
        dto.setWebAuthUrl(WechatWebAuthLinkBuilder.customActivity(WebAuthScope.BASE, authorizationInfo.getAuthorizerAppId(), activityId, activityType, relativePath));
        return dto;
	}

	@Override
	@Transactional(readOnly = true)
	public CustomActivityDto getCustomActivity(int activityId, int activityType) {
		// Records are keyed by the pair of activityId and activityType; no record gives a null
		// result.
		OrgWechatCustomActivity customActivity = customActivityDao.get(activityId, activityType);
		log.info("OrgWechatCustomActivity is : {} ", customActivity);
		if (customActivity == null) {
			return null;
		}
		
		Integer replaceOrgId = customActivity.getReplaceOrgId();
		String qrCodeUrl = customActivity.getQrCodeUrl();
		/**
		 * 如果有replaceOrgId ,则该页面需要重新获取对应的替换记录
		 */
		if (replaceOrgId != null && replaceOrgId != -1) {
			// This lookup is only logged; the account actually used is chosen below.
			AuthorizerInfo authi = wechatFreeVersionService.getFAAuthorizerInfo();
			log.info("free authorizerInfo is :{} and replaceOrgId is: {} ", authi, replaceOrgId);
			//如果是免费版本，则直接检索免费版本的二维码地址
			boolean isFreeAccount = wechatFreeVersionService.isFreeAccount(customActivity.getOriginOrgId());
			log.info("boolean isFreeAccount for orgId : {} , {}", customActivity.getOriginOrgId(), isFreeAccount);
			AuthorizerInfo authorizerInfo = null;
			if (isFreeAccount) {
				log.info("is free account");
				authorizerInfo =  wechatFreeVersionService.getFAAuthorizerInfo();
			} else {
				authorizerInfo = authorizerInfoService.getByOrgId(customActivity.getOriginOrgId());
			}
			// No account for the origin org gives null, the same as a missing record.
			if (authorizerInfo == null) {
				return null;
			}
			Integer qrcodeStorageId = authorizerInfo.getQrcodeStorageId();
			// The QR URL is null when the storage row is missing, and the DTO then carries a null
			// QR code.
			qrCodeUrl = retrievalImgUrl(qrcodeStorageId);
		}
		String relativePath = TemplateConstant.getTemplateUrl(activityType);
        CustomActivityDto dto = new CustomActivityDto();
        dto.setActivityId(activityId);
        dto.setActivityType(activityType);
        dto.setQrCodeUrl(qrCodeUrl);
        dto.setKeyWord(customActivity.getKeyWrod());
        dto.setReplaceOrgId(customActivity.getReplaceOrgId());
        // The web-auth link uses the stored app id, which in a replaced record is the replacement
        // account that generated the QR code.
        dto.setWebAuthUrl(WechatWebAuthLinkBuilder.customActivity(WebAuthScope.BASE, customActivity.getAuthorizerAppId(), activityId, activityType, relativePath));
        return dto;
	}
	
	/**
	 * Builds the image URL from the storage row's fid, sn and mime type, or returns null when no
	 * row has that id.
	 */
	private  String retrievalImgUrl(Integer qrcodeStorageId) {
		OrgStorage orgStorage = orgStorageDao.getById(qrcodeStorageId);
		if (orgStorage == null)  {
			log.info("can not retrieval authorizerInfo's qrCodeUrl {} ", qrcodeStorageId);
			return null;
		} 
		return StorageUtil.constructUrl(orgStorage.getFid(), orgStorage.getSn(), orgStorage.getMimeType());
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteCustomActivity(int activityId, int activityType) {
		// Removes records by the same activityId and activityType pair used by getCustomActivity.
		customActivityDao.deleteBy(activityId, activityType);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public CustomActivityDto createCustomActivityForReplace(Integer replaceOrgId, int originOrgId, int activityId, int templateId, String title, String description, String picUrl)
			throws Exception {
		boolean needReplace = false;
		// orgId starts as the origin org and is switched to replaceOrgId whenever the origin
		// account cannot be used.
		Integer orgId = originOrgId;
		boolean needFilterSubscribe = false;
		AuthorizerInfo authorizerInfo = authorizerInfoService.getByOrgId(originOrgId);
		boolean isFreeAccount = false;
		// With no account bound, only a free-version org continues, and it always goes through the
		// replacement account; any other unbound org gets null and nothing is created.
		if (authorizerInfo == null) {
			isFreeAccount = wechatFreeVersionService.isFreeAccount(originOrgId);
			if (!isFreeAccount) {
				return null;
			}
			orgId = replaceOrgId;
			needReplace = true;
			log.info(" organization : {} is a free account  ,and will replace with : {} ", originOrgId, replaceOrgId);
		} else  {
			// A bound account is replaced unless it is a verified service app. Example: a verified
			// subscription account is replaced, and with passedVerify and isSubscribeAccoutn both
			// true needFilterSubscribe becomes false; an unverified service app is replaced with
			// needFilterSubscribe true.
			if (!authorizerInfo.isServiceApp() || !authorizerInfo.isPassedVerify()) {
				orgId = replaceOrgId;
				needReplace = true;
				log.info(" not have enought permission ,and will replace with : {} ", replaceOrgId);
			}
			boolean passedVerify = authorizerInfo.isPassedVerify();
			boolean isSubscribeAccoutn = false;
			Integer serviceType = authorizerInfo.getServiceType();
			if (serviceType != null) {
				if (serviceType == WechatAppServiceType.SUBSCRIBE_APP.getValue() || serviceType == WechatAppServiceType.SUBSCRIBE_APP_FROM_OLD.getValue()) {
					isSubscribeAccoutn = true;
				}
			}
			needFilterSubscribe = !passedVerify || !isSubscribeAccoutn;
		}
		// Failing here, before anything is written, also keeps a null replaceOrgId from reaching
		// saveReplaceInfo's int parameter.
		if (needReplace && replaceOrgId == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, String.format("orgId : %s need replace with system wechat account , but find nothing  ", originOrgId));
		}
		// Called on this, so it runs within this method's transaction; templateId is passed as the
		// activity type.
		CustomActivityDto createCustomActivity = createCustomActivity(orgId, activityId, templateId, title, description, picUrl);
		// Re-reads the row just saved under activityId and templateId so the replacement fields
		// can be added to it.
		OrgWechatCustomActivity customActivity = customActivityDao.get(activityId, templateId);
		if (needReplace) {
			// The keyword is wrapped as a one-element array with exact matching. Example: a
			// template of type 99 and activity 42 give the type-99 label followed by "42", placed
			// in the keyword slot; this whole formatted string is then stored on the record and
			// sent to the auto-reply.
			String keywordFormat = "[{'keyword':'%s','isExactMatch':1}]";
			//添加自动回复
			String keyWord = createKeyWord(activityId, templateId);
			keyWord = String.format(keywordFormat, keyWord);
			log.info("keyword is : {} ", keyWord);
			MediaType mediaType = MediaType.ZIDINGYILIANJIE;
			customActivity.setKeyWrod(keyWord);
			//创建活动链接地址的短链接
			String url = createCustomActivity.getWebAuthUrl();
			// The auto-reply carries the shortened form of the web-auth link returned by
			// createCustomActivity.
			url = ShortUrlUtil.getShortUrl(url, false);
			Integer originOrgIdTmp = originOrgId;
			//如果是免费帐号，则要注意到对应的是免费组的帐号
			if (isFreeAccount) {
				// A free-version org has no account of its own, so its reply is saved under
				// replaceOrgId instead of originOrgId.
				originOrgIdTmp = replaceOrgId;
			}
			OrgWechatReplyForKeyword saveOrUpdateKeywordReply = autoReplyService.saveOrUpdateKeywordReply(originOrgIdTmp, null, keyWord, mediaType.getValue(), null, url, null, "");
			log.info("create autoReply obj is : {} ", saveOrUpdateKeywordReply);
			customActivity.setReplaceOrgId(replaceOrgId);
			customActivity.setOriginOrgId(originOrgId);
			// Records the origin/replacement pair; a pair already stored is left as it is.
			saveReplaceInfo(originOrgId, replaceOrgId, needFilterSubscribe);
		}
		// App id and QR URL come from the record created above, so they belong to whichever
		// account orgId resolved to.
		customActivity.setAuthorizerAppId(createCustomActivity.getAuthorizerAppId());
		customActivity.setQrCodeUrl(createCustomActivity.getQrCodeUrl());
		log.info("customActivity obj is : {} ", customActivity);
		try {
			// saveOrUpdate writes the added fields; a failure is rethrown so the transaction rolls
			// back.
			customActivityDao.saveOrUpdate(customActivity);
            log.info("wechat - CustomActivityServiceImpl - createCustomActivity - obj:{}", customActivity);
			return createCustomActivity;
		} catch (Exception e) {
        	log.error("wechat - CustomActivityServiceImpl - createCustomActivity - exception - obj:{}", customActivity);
            throw e;
        }
	}

	/**
	 * Stores one row per origin/replacement pair; a duplicate key is caught and logged so creating
	 * further activities for the same pair still succeeds. The flag is stored as 0 when
	 * needFilterSubscribe is true and 1 when it is false.
	 */
	private void saveReplaceInfo(int originOrgId, int replaceOrgId, boolean needFilterSubscribe) {
		try {
			ActivityWechatReplace replace = new ActivityWechatReplace();
			replace.setOriginOrgId(originOrgId);
			replace.setReplaceOrgId(replaceOrgId);
			replace.setNeedFilterSubscribe(needFilterSubscribe ? 0 : 1);
			activityWechatReplaceDao.save(replace);
		} catch (DuplicateKeyException e) {
			log.info("has alerdy insert {} ", originOrgId + "_" + replaceOrgId);
		}
		
	}

	private String createKeyWord(int activityId, int templateId) {
		// Example: template type 201 and activity 7 give the type-201 label followed by "7".
		String desc = createDescOfActivity(templateId);
		return desc + activityId;
	}
	
	private String createDescOfActivity(Integer templateId) {
		Template selectTemplateById = templateDao.selectTemplateById(templateId);
		// A missing template keeps -1, which falls to the default label, as does any type id not
		// listed.
		Integer activityType = -1;
		if (selectTemplateById != null) {
			activityType = selectTemplateById.getTypeId();
		}
		switch (activityType) {
		case 3:
			return "微活动";
		case 99:
			return "抽奖";
		case 201:
			return "投票";
		case 301:
			return "转介绍";
		default: 
			return "营销";
		}
	}
}
