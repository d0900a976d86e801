/*
 * Rebuilds an organization's WeChat custom menu from its stored menu rows and reports whether the
 * organization is ready for that. checkOrgInfo gathers audit, brief, photo, branch, menu and
 * verification status into a MenuBuildResult, shared by checkMenuInfo and autoBuild. When every
 * required flag holds and a fresh access token is obtained, autoBuild replaces the stored rows
 * with the default tree, deletes the menu on the WeChat server, converts the rows into the API's
 * nested button map and posts it. The rows must be regenerated before they are read back, and the
 * server menu is deleted before the new one is created.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgBranchsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgPhotoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTxtMsgDao;
import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgPhoto;
import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatAppServiceType;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatMenu;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizerInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.MenuBuildService;
import com.ixtavan.tianxiao.sal.wechat.api.OrgWechatMenuService;
import com.ixtavan.tianxiao.sal.wechat.dto.menu.MenuBuildResult;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatapi.WechatApiResponse;
import com.ixtavan.tianxiao.sal.wechat.helper.menu.WechatMenuApiCaller;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Each step reads orgId-scoped data through injected services and DAOs and keeps no per-call state
 * in fields.
 */
@Service
public class MenuBuildImpl implements MenuBuildService {

    private static final Logger logger = LoggerFactory.getLogger(MenuBuildImpl.class);

    @Autowired
    private AuthorizerInfoService authorizerInfoService;
    @Autowired
    private AuthorizationInfoService authorizationInfoService;

    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgPhotoDao orgImgsDao;
    @Autowired
    private OrgTxtMsgDao orgTxtMsgDao;
    @Autowired
    private OrgBranchsDao orgBranchsDao;
    @Autowired
    private OrgWechatMenuService orgWechatMenuService;

    @Override
    public MenuBuildResult autoBuild(Integer orgId) {
        MenuBuildResult result = checkOrgInfo(orgId);
        // hasMenu is not part of this gate because the stored menu is thrown away and regenerated
        // below anyway.
        if (!result.isValid() || !result.isHasBranches() || !result.isHasBrief() || !result.isHasPhoto() || !result.isHasVerified()) {
            logger.info("wechat - auto build failed - incomplete organization info - result:{}", result);
            return result;
        }

        // A null result is treated as an unbound account: hasBind is set to false and nothing on
        // either side is changed.
        AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(orgId);
        if (authorizationInfo == null) {
            logger.info("wechat - auto build failed - incomplete organization info - result:{}", result);
            result.setHasBind(false);
            return result;
        }

        // 重新生成默认菜单
        orgWechatMenuService.deleteByOrgId(orgId);
        // Deleting first keeps createDefaultMenu from adding a second copy of the tree, since it
        // inserts rows without checking for existing ones.
        orgWechatMenuService.createDefaultMenu(orgId);

        String accessToken = authorizationInfo.getAuthorizerAccessToken();
        // 删除微信服务器端的自定义菜单
        WechatMenuApiCaller.deleteMenu(accessToken);

        // 构建微信菜单对象
        Map<String, Object> wechatMenu = buildWechatMenuFromOrgMenu(orgId);
        // By this point the server-side menu has already been deleted, so an error response leaves
        // the account with no menu and surfaces as a WebServiceException.
        WechatApiResponse response1 = WechatMenuApiCaller.createMenu(accessToken, wechatMenu);
        if (response1.isError()) {
            throw new WebServiceException("create wechat menu exception, orgId:" + orgId);
        }

        return result;
    }

    /**
     * 根据机构定义的菜单生成微信菜单
     *
     * @param orgId 机构id
     * @return map格式的菜单
     */
    private Map<String, Object> buildWechatMenuFromOrgMenu(Integer orgId) {
        // Reads back the rows just written by createDefaultMenu, so the posted menu always matches
        // the stored default tree.
        List<OrgWechatMenu> orgMenuList = orgWechatMenuService.getByOrgId(orgId);
        return buildWechatMenu(orgMenuList);
    }

    /**
     * 根据机构菜单列表生成微信菜单对象
     */
    private Map<String, Object> buildWechatMenu(List<OrgWechatMenu> orgMenuList) {
        // 存储菜单的多叉树结构
        Map<Integer, List<Integer>> menuStruct = Maps.newTreeMap();
        // menuStruct is a TreeMap, so top-level buttons come out in ascending id order; children
        // keep the order of the input list. A child is attached only if its parent already
        // appeared earlier in the list, otherwise it is logged and dropped.
        Map<Integer, OrgWechatMenu> menuMap = Maps.newHashMap();
        for (OrgWechatMenu menu : orgMenuList) {
            menuMap.put(menu.getId(), menu);
            if (menu.getLevel() == 1) {
                menuStruct.put(menu.getId(), new ArrayList<Integer>());
                continue;
            }
            // Any non-level-1 row is treated as a child; a row whose pid points at another child
            // (a third level) finds no list here and is dropped.
            List<Integer> subMenuIdList = menuStruct.get(menu.getPid());
            if (subMenuIdList == null) {
                logger.warn("wechat - build wechat menu - submenu has no parent:{}", menu);
                continue;
            }
            subMenuIdList.add(menu.getId());
        }

        List<Map<String, Object>> menuList = Lists.newArrayList();
        for (Map.Entry<Integer, List<Integer>> entry : menuStruct.entrySet()) {
            Integer topMenuId = entry.getKey();
            List<Integer> subMenuIdList = entry.getValue();
            menuList.add(buildWechatMenu(menuMap, topMenuId, subMenuIdList));
        }

        Map<String, Object> result = Maps.newHashMap();
        // The WeChat menu-create API expects the top-level array under "button".
        result.put("button", menuList);
        return result;
    }

    /**
     * Produces one top-level button in the shape shown below; every child becomes a "view" button
     * that opens its stored URL.
     */
    private Map<String, Object> buildWechatMenu(Map<Integer, OrgWechatMenu> menuMap, Integer topMenuId, List<Integer> subMenuIdList) {
//      {
//	      	"name":"一级菜单",
//	      	"sub_button":[
//	      		{
//	      			"type":"view",
//	      			"name":"二级菜单1",
//	      			"url":"http://www.example.com/1"
//	      		},
//	      		{
//	      			"type":"view",
//	      			"name":"二级菜单2",
//	      			"url":"http://www.example.com/2"
//	      		}
//	      		]
//	      }

        Map<String, Object> result = Maps.newHashMap();
        // Always present, because menuStruct keys are added only for rows that were also put into
        // menuMap.
        OrgWechatMenu topMenu = menuMap.get(topMenuId);
        result.put("name", topMenu.getName());
        List<Map<String, String>> subMenuList = Lists.newArrayList();
        for (Integer subMenuId : subMenuIdList) {
            OrgWechatMenu subMenu = menuMap.get(subMenuId);
            Map<String, String> subMenuMap = Maps.newHashMap();
            subMenuMap.put("type", "view");
            subMenuMap.put("name", subMenu.getName());
            subMenuMap.put("url", subMenu.getUrl());
            subMenuList.add(subMenuMap);
        }
        // A top button with no children gets only a name and no "sub_button" key.
        if (subMenuList.size() > 0) {
            result.put("sub_button", subMenuList);
        }
        return result;
    }

    /**
     * Runs the same checks as autoBuild, including the authorizer sync call, but changes no menu
     * data.
     */
    @Override
    public MenuBuildResult checkMenuInfo(Integer orgId) {
        MenuBuildResult result = checkOrgInfo(orgId);
        return result;
    }

    /**
     * orgInfo must exist, or isPassAudit throws; the three list lookups are used without null
     * checks. Photos are counted only in category 2.
     */
    private MenuBuildResult checkOrgInfo(Integer orgId) {
        AuthorizerInfo authorizerInfo = authorizerInfoService.getByOrgId(orgId);
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
        // 3301: 机构简介文本类型
        OrgTxtMsg brief = orgTxtMsgDao.getOrgTxtByIdAndType(orgId, 3301);
        List<OrgPhoto> orgImgs = orgImgsDao.getByOrgIdAndCategory(orgId, 2);
        List<OrgBranchs> orgBranches = orgBranchsDao.listBranchsByOrgId(orgId);
        List<OrgWechatMenu> menus = orgWechatMenuService.getByOrgId(orgId);

        MenuBuildResult result = new MenuBuildResult();
        result.setValid(orgInfo.isPassAudit());
        result.setHasBrief(brief != null);
        result.setHasPhoto(orgImgs.size() > 0);
        result.setHasBranches(orgBranches.size() > 0);
        // Only informational: autoBuild does not require it.
        result.setHasMenu(menus.size() > 0);
        // Re-syncs the authorizer data first so the verification check uses current values.
        // Example: verifyType -1 with a SERVICE_APP service type counts as verified; verifyType -1
        // with any other service type does not.
        if (authorizerInfo != null) {
            // 同步微信认证信息
            authorizerInfo = authorizerInfoService.syncAuthorizerInfo(authorizerInfo.getOrgId(), authorizerInfo.getAuthorizerAppId());
            // verifyType>=0 或 serviceType为2 时视为已认证
            result.setHasVerified(authorizerInfo.getVerifyType() >= 0 || authorizerInfo.getServiceType() == WechatAppServiceType.SERVICE_APP.getValue());
        } else {
            // No authorizer record means not verified; hasBind is left untouched here.
            result.setHasVerified(false);
        }

        return result;
    }

}
