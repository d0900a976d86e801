package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;

/**
 * The custom menu of an org's official account (kept as the menu JSON of constant.custommenu.MenuCustomJsonKey).
 */
public interface CustomMenuService {

    /** The menu JSON of the quick menu of the org: its home page, its campuses and its contact. */
    String getQuickMenuJson(Integer orgId);

    /** Creates the menu on WeChat and, with saveLocal, stores the menu JSON for the account. */
    void updateOrgWechatMenu(AuthorizerInfo authorizerInfo, String menuJson, boolean saveLocal);

    /** The page listing the campuses that share the account (web-auth link of the account). */
    String createCampusListUrl(Integer orgNumber, String appId);
}
