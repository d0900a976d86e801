/*
 * Builds template-message JSON from a parameter map and sends it through the WeChat account that
 * the recipient fan follows. render turns the keywordN, first and remark params into value nodes
 * and takes the template id from the message type. sendMsg takes that JSON and resolves the fan,
 * the authorizer account and an access token. It then swaps the template id for the account's
 * bound copy from bindOrgNoticeTemplate and posts the message. Bindings are stored per app id and
 * original template id through orgWechatTemplateDao.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.common.service.WechatMsgRenderService;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatTemplateDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatTemplate;
import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.CustomException;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.UnifiedWechatAccountService;
import com.ixtavan.tianxiao.sal.wechat.constant.WechatApi;
import com.ixtavan.tianxiao.sal.wechat.helper.template.TemplateMsgHelper;
import com.ixtavan.tianxiao.sal.wechat.validator.WechatApiValidator;

import java.util.Date;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WechatMsgRenderServiceImpl implements WechatMsgRenderService {

	private static final Logger log = LoggerFactory.getLogger(WechatMsgRenderServiceImpl.class);

	/**
	 * Keys read from the render params; touser and template_id are also read back from the
	 * rendered JSON in sendMsg.
	 */
	public static String KEY_TOUSER = "touser";
	public static String KEY_TEMPLATE_ID = "template_id";
	public static String KEY_URL = "url";
	public static String KEY_FIRST = "first";
	public static String KEY_REMARK = "remark";
	public static String KEY_KEYWORD_PREFIX = "keyword";

	@Autowired
	private AuthorizationInfoService authorizationInfoService;
	@Autowired
	private AuthorizerInfoDao authorizerInfoDao;
	@Autowired
	private OrgWechatTemplateDao orgWechatTemplateDao;
	@Autowired
	private FansDao fansDao;
	@Autowired
    private UnifiedWechatAccountService unifiedWechatAccountService;
	
	@Override
	public Object render(Integer msgType, Map<String, Object> params) {
		WechateTemplateMsgType type = WechateTemplateMsgType.getByVaule(msgType);
		JSONObject data = new JSONObject();
		// Keywords are read from keyword1 upward and stop at the first missing one: with keyword1,
		// keyword2 and keyword4 set, only the first two reach data.
		int i = 1;
		String keyword = KEY_KEYWORD_PREFIX + (i++);
		Object value = params.get(keyword);
		while(value != null){
			data.put(keyword, getTemplateMsgNode(value));
			keyword = KEY_KEYWORD_PREFIX + (i++);
			value = params.get(keyword);
		}
		// An absent first or remark is sent as an empty string rather than as a value node.
		if(params.get(KEY_FIRST) != null){
			data.put("first", getTemplateMsgNode(params.get(KEY_FIRST)));
		}else{
			data.put("first", "");
		}
		if(params.get(KEY_REMARK) != null){
			data.put("remark", getTemplateMsgNode(params.get(KEY_REMARK)));
		}else{
			data.put("remark", "");
		}
		JSONObject json = new JSONObject();
		json.put("touser", params.get(KEY_TOUSER));
		json.put("template_id", type.getTemplateId());
		json.put("url", params.get(KEY_URL));
		json.put("topcolor", "#333333");
		json.put("data", data);
		return json;
	}

	protected static JSONObject getTemplateMsgNode(String value, String color){
		JSONObject obj = new JSONObject();
		obj.put("value", value);
		obj.put("color", color);
		return obj;
	}
	
	/**
	 * A JSONObject is passed through as a finished node, so callers can choose their own color;
	 * anything else becomes its toString in #333333.
	 */
	protected static JSONObject getTemplateMsgNode(Object value){
		if(value instanceof JSONObject)
			return (JSONObject)value;
		else
			return getTemplateMsgNode(value.toString(), "#333333");
	}

	@Override
	public boolean sendMsg(Long orgId, Object wechatMsg) {
		try{
			// The message is expected to be a JSONObject as built by render; its template_id is
			// overwritten in place below, so the caller's object is changed.
			JSONObject json = (JSONObject) wechatMsg;
			String openId = json.getString(KEY_TOUSER);
			String originalTemplateId = json.getString(KEY_TEMPLATE_ID);
			log.debug("[send message to]={}", openId);
			Fans fans = fansDao.getByOpenId(openId);
			// A fan that is found but not subscribed returns false at once.
			if(fans != null) {
                if(!fans.isSubscribed()) {
                    return false;
                }
            }
			
			AuthorizerInfo authorizerInfo = authorizerInfoDao.getByAuthorizerAppId(fans.getAuthorizerAppId());
			if(authorizerInfo == null) { // 授权公众号不存在
				log.info("authorizerInfo is null - orgId:{}, wechatMsg:{}", orgId, wechatMsg);
				return false;
			}
			
			// When orgId differs from the account's org, sending goes on only if a master account
			// covers orgId as a campus; the message still goes out through the fan's own
			// authorizer account.
			if(orgId != null && authorizerInfo.getOrgId().intValue() != orgId.intValue()) {
			    log.info("wrong orgId - orgId:{}, wechatMsg:{}", orgId, wechatMsg);
			    UnifiedWechatAccount unifiedWechatAccount = unifiedWechatAccountService.findMasterAccountWithAnyCampusOrgId(orgId.intValue(), true);
	            if(unifiedWechatAccount == null) {
	                return false;
	            } else {
	                log.info("can send with master account :{} ", unifiedWechatAccount.getOrgId());
	            }
			} 
			
			// The token is refreshed for the authorizer's org, not for the passed orgId, and is
			// checked for the template-send API before use.
			AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerInfo.getOrgId());
			WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo, WechatApi.MSG_TEMPLATE_SEND);
			//首先需要查找和校验该应用下是否有相应的模板可用。
			OrgWechatTemplate template = this.bindOrgNoticeTemplate(authorizationInfo.getAuthorizerAppId(), authorizationInfo.getAuthorizerAccessToken(), originalTemplateId);
			// A null binding, which comes from a failed bind call, aborts the send; the outer
			// handler logs it and returns false.
			if(template == null){
				throw new BussinessException(SalWechatErrorCode.WECHAT_UNBIND_TEMPLATE);
			}
			json.put(KEY_TEMPLATE_ID, template.getAuthorizerTemplateId());
			try{
				TemplateMsgHelper.sendTemplateMsg(authorizationInfo.getAuthorizerAccessToken(), json.toString());
			}catch(WechatException e){
				// A wrong-template-id error means the stored binding is stale, so it is deleted,
				// rebound and the send is retried once; a second failure reaches the outer
				// handler.
				if(e.getErrorCode().equals(SalWechatErrorCode.WECHAT_WRONG_TEMPLATE_ID)){
					//模板id错误，需要删除数据并重新绑定后再发送
					orgWechatTemplateDao.delByAppIdAndOriginalTemplateId(authorizationInfo.getAuthorizerAppId(), originalTemplateId);
					template = this.bindOrgNoticeTemplate(authorizationInfo.getAuthorizerAppId(), authorizationInfo.getAuthorizerAccessToken(), originalTemplateId);
					json.put(KEY_TEMPLATE_ID, template.getAuthorizerTemplateId());
					TemplateMsgHelper.sendTemplateMsg(authorizationInfo.getAuthorizerAccessToken(), json.toString());
				}else{
					throw e;
				}
			}
			return true;
		}catch(Exception e){
			log.warn("wechat - sendMsg - exception ", e);
		}
		return false;
	}

    /**
     * Returns the account-specific template for originalTemplateId, binding it through the API and
     * saving it on first use. CustomException propagates; other errors are logged and the result
     * so far is returned, which is null if the bind call failed.
     */
    private OrgWechatTemplate bindOrgNoticeTemplate(String authorizerAppId, String accessToken, String originalTemplateId) {
		OrgWechatTemplate template = null;
		try{
			Date now = new Date();
			template = orgWechatTemplateDao.getByAppIdAndOriginalTemplateId(authorizerAppId, originalTemplateId);
			if(template == null){
				String templateId = TemplateMsgHelper.bindTemplate(accessToken, originalTemplateId);
				template = new OrgWechatTemplate();
				template.setAuthorizerAppId(authorizerAppId);
				template.setAuthorizerTemplateId(templateId);
				template.setOriginalTemplateId(originalTemplateId);
				template.setCreateTime(now);
				orgWechatTemplateDao.save(template, true);
			}
		}catch(CustomException e){
			throw e;
		}catch(Exception e){
			log.warn("wechat - bindOrgNoticeTemplate fail - e:{}", e);
		}
		return template;
	}
	

}
