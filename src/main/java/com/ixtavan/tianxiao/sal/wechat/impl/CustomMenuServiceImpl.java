/*
 * Builds and publishes the custom menus of orgs' accounts. getQuickMenuJson assembles a
 * three-button menu using the platform's own menu keys. The buttons are a home-page link, a
 * campus-list link wrapped in a web-auth link, and a text button whose content gives the org's
 * phone number. updateOrgWechatMenu first renews the access token and checks that the account may
 * call the menu API. It then converts the platform JSON to WeChat's format and creates the menu.
 * Only after WeChat accepts it does the platform JSON get stored for the account, if asked.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.callservice.dao.TX400PhoneDao;
import com.ixtavan.tianxiao.dal.callservice.po.TX400Phone;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomMenuDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomMenu;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomMenuService;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.constant.WechatApi;
import com.ixtavan.tianxiao.sal.wechat.constant.custommenu.MenuCustomJsonKey;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.dto.mediatype.OrgWechatDto;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatapi.WechatApiResponse;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.menu.WechatMenuApiCaller;
import com.ixtavan.tianxiao.sal.wechat.helper.menu.WechatMenuJsonConverter;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;
import com.ixtavan.tianxiao.sal.wechat.validator.WechatApiValidator;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The custom menus of the orgs' accounts: the platform's menu JSON is converted (WechatMenuJsonConverter) and
 * created on WeChat; the stored copy (OrgWechatCustomMenu) answers the clicks of its text buttons.
 */
@Service
public class CustomMenuServiceImpl implements CustomMenuService {

    private static final Logger log = LoggerFactory.getLogger(CustomMenuServiceImpl.class);

    /** The click key of the quick menu's contact button. */
    public static final String QUICK_MENU_CONTACT_KEY = "QUICK_MENU_CONTACT";

    @Autowired
    private AuthorizationInfoService authorizationInfoService;
    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private OrgWechatCustomMenuDao orgWechatCustomMenuDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private TX400PhoneDao tx400PhoneDao;

    /** The org's home page, its campus list and its phone. */
    @Override
    public String getQuickMenuJson(Integer orgId) {
        OrgAccount orgAccount = orgAccountDao.getAccountById(orgId);
        // The app id is null when the org has no bound account, and the home and campus urls are
        // still built from that value.
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
        OrgWechatDto org = new OrgWechatDto(orgId, orgAccount.getNumber(),
                authorizerInfo == null ? null : authorizerInfo.getAuthorizerAppId());
        JSONArray list = new JSONArray();
        // Each button gets a name, type, url, content and click key, with null passed for the
        // fields it does not use.
        list.add(button("网校主页", MediaType.WANGXIAOZHUYE, MediaType.WANGXIAOZHUYE.getUrl(org), null, null));
        // The campus link goes through createCampusListUrl, so it is opened via WeChat's web
        // authorisation.
        list.add(button("校区地址", MediaType.ZIDINGYILIANJIE, createCampusListUrl(org.getOrgNumber(), org.getAppId()), null,
                null));
        // The reply text is fixed at the moment this menu JSON is built, not when the button is
        // clicked.
        list.add(button("400电话", MediaType.CONTENT, null, contactText(orgId), QUICK_MENU_CONTACT_KEY));
        JSONObject menu = new JSONObject();
        menu.put(MenuCustomJsonKey.BUTTON, list);
        return menu.toJSONString();
    }

    /**
     * Creates the menu on the account (which must be allowed custom menus); saveLocal: the menu JSON is also kept
     * as the account's custom menu. BussinessException when WeChat refuses it.
     */
    @Override
    public void updateOrgWechatMenu(AuthorizerInfo authorizerInfo, String menuJson, boolean saveLocal) {
        // The token is renewed first if it is near expiry, because the create call needs a valid
        // token.
        AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerInfo.getOrgId());
        // This check must pass before anything is sent to WeChat.
        WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo, WechatApi.MENU);
        OrgAccount orgAccount = orgAccountDao.getAccountById(authorizerInfo.getOrgId());
        // A missing org account leaves the org number null instead of failing.
        OrgWechatDto org = new OrgWechatDto(authorizerInfo.getOrgId(), orgAccount == null ? null : orgAccount.getNumber(),
                authorizerInfo.getAuthorizerAppId());
        WechatApiResponse response = WechatMenuApiCaller.createMenu(authorizationInfo.getAuthorizerAccessToken(),
                WechatMenuJsonConverter.toWechatMenuJson(menuJson, org));
        // WeChat's error code and message go into the exception text, and nothing is stored
        // locally.
        if (response.isError()) {
            throw new BussinessException(SalWechatErrorCode.WECHAT_API_RETURN_ERROR,
                    response.getErrcode() + ": " + response.getErrmsg());
        }
        log.info("wechat - menu created - appId:{}", authorizerInfo.getAuthorizerAppId());
        // What gets stored is the platform's form of the menu, not WeChat's converted form. There
        // is one row per app id, created or overwritten.
        if (saveLocal) {
            Date now = new Date();
            OrgWechatCustomMenu menu = orgWechatCustomMenuDao.getByAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
            if (menu == null) {
                menu = new OrgWechatCustomMenu();
                menu.setAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
                menu.setCreateTime(now);
            }
            menu.setJson(menuJson);
            menu.setUpdateTime(now);
            orgWechatCustomMenuDao.saveOrUpdate(menu);
        }
    }

    @Override
    public String createCampusListUrl(Integer orgNumber, String appId) {
        // The format is filled with orgNumber then appId and appended to the m-site prefix. The
        // result is wrapped in a BASE-scope fansinfo link, which learns the fan's openid and then
        // goes on to this page.
        String page = WechatProperties.getWebMTianXiaoUrlPrefix()
                + String.format(WechatProperties.getCampusListUrlFormat(), orgNumber, appId);
        return WechatWebAuthLinkBuilder.fansinfo(WebAuthScope.BASE, appId, page);
    }

    private String contactText(Integer orgId) {
        TX400Phone phone = tx400PhoneDao.getByOrgId(orgId);
        // A 400 number that exists and is not flagged as deleted is used directly.
        if (phone != null && !Flag.getBoolean(phone.getIsdel())) {
            return "有话对我们说？欢迎打电话给我们哟~ " + phone.getPhone400();
        }
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
        // Otherwise the text gives the main 400 number, then "转", then the org's extension; a
        // missing org leaves the extension empty.
        return "有话对我们说？欢迎打电话给我们哟~ " + WechatProperties.getMobileNumber400Main() + "转"
                + (orgInfo == null ? "" : orgInfo.getExtension());
    }

    /**
     * Null fields are put as they are, and fastjson leaves null values out when serialising by
     * default, so unused fields do not appear in the JSON.
     */
    private static JSONObject button(String name, MediaType type, String url, String content, String clickKey) {
        JSONObject button = new JSONObject();
        button.put(MenuCustomJsonKey.NAME, name);
        button.put(MenuCustomJsonKey.TYPE, type.getValue());
        button.put(MenuCustomJsonKey.URL, url);
        button.put(MenuCustomJsonKey.CONTENT, content);
        button.put(MenuCustomJsonKey.CLICK_KEY, clickKey);
        return button;
    }
}
