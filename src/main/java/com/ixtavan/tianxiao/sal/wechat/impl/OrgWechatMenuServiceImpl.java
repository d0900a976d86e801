/*
 * Stores an organization's menu as a two-level tree of rows: top menus with level 1 and pid 0,
 * children with level 2 and the parent's id as pid. createDefaultMenu fills that tree with three
 * fixed top menus and their children, whose URLs come from configured templates with the
 * organization number, short name and city domain substituted. tempConvert reads the stored rows
 * as a name-to-URL map and writes a fixed three-button JSON document per authorizer app, inserting
 * or updating it. All writes run in transactions that roll back on any exception.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.composite.dao.CityDao;
import com.ixtavan.tianxiao.dal.composite.po.City;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomMenuDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatMenuDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomMenu;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatMenu;
import com.ixtavan.tianxiao.sal.wechat.api.OrgWechatMenuService;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgWechatMenuServiceImpl implements OrgWechatMenuService {
	private static final Logger log = LoggerFactory.getLogger(OrgWechatMenuServiceImpl.class);
	/**
	 * The same logger is held twice; log is used only for the insert failure in tempConvert.
	 */
	private static final Logger logger = LoggerFactory.getLogger(OrgWechatMenuServiceImpl.class);
	/* menu */
	@Autowired
	private OrgWechatMenuDao orgWechatMenuDao;
	/* city */
	@Autowired
	private CityDao cityDao;
	/* orginfo */
	@Autowired
	private OrgInfoDao orgInfoDao;
	/* orgaccount */
	@Autowired
	private OrgAccountDao orgAccountDao;
	@Autowired
	private OrgWechatCustomMenuDao orgWechatCustomMenuDao;
	@Autowired
	private AuthorizerInfoDao authorizerInfoDao;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(Integer id) {
		logger.info("wechat - del menu - id:{}", id);
		// Looked up first so a missing id only logs a warning instead of failing.
		OrgWechatMenu menu = this.orgWechatMenuDao.getById(id);
		if (menu != null) {
			this.orgWechatMenuDao.delById(menu.getId());
		} else {
			logger.warn("wechat - del null menu - id:{}", id);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteByOrgId(Integer orgId) {
		logger.info("wechat - del menu - orgId:{}", orgId);
		this.orgWechatMenuDao.deleteByOrgId(orgId);
	}

	@Override
	@Transactional(readOnly = true)
	public List<OrgWechatMenu> getByOrgId(Integer orgId) {
		return this.orgWechatMenuDao.getByOrgId(orgId);
	}

	/**
	 * Each top menu is saved before its children, because the children read course.getId(),
	 * info.getId() or online.getId() from the saved object as their pid. Nothing checks for
	 * existing rows, so calling this twice without deleteByOrgId duplicates the tree.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void createDefaultMenu(Integer orgId) {
		// Missing account or org info makes the URL helpers throw, which rolls back every row
		// inserted so far.
		OrgAccount account = this.orgAccountDao.getAccountById(orgId);
		OrgInfo orgInfo = this.orgInfoDao.getOrgInfo(orgId);
		//课程
		OrgWechatMenu course = addMenu(orgId, 1, 0, "机构课程", "");
		addMenu(orgId, 2, course.getId(), "全部课程", getUrl(account, WechatProperties.getMOrgUrlCourse()));
		addMenu(orgId, 2, course.getId(), "搜索课程",getSearchUrl(orgInfo, WechatProperties.getMOrgUrlSearch()));
		//机构
		OrgWechatMenu info = addMenu(orgId, 1, 0, "机构信息", "");
		addMenu(orgId, 2, info.getId(), "机构老师", getUrl(account, WechatProperties.getMOrgUrlTeacher()));
		addMenu(orgId, 2, info.getId(), "机构简介", getUrl(account, WechatProperties.getMOrgUrlIntro()));
		addMenu(orgId, 2, info.getId(), "机构相册", getUrl(account, WechatProperties.getMOrgUrlPhoto()));
		addMenu(orgId, 2, info.getId(), "校区地址", getUrl(account, WechatProperties.getMOrgUrlBranches()));
		//在线化
		OrgWechatMenu online = addMenu(orgId, 1, 0,  "在线服务", "");
		addMenu(orgId, 2, online.getId(), "机构主页", getUrl(account, WechatProperties.getMOrgUrlHomePage()));
	}

	private OrgWechatMenu addMenu(Integer orgId, Integer level, Integer pid, String name, String url) {
		OrgWechatMenu menu = new OrgWechatMenu();
		menu.setOrgId(orgId);
		menu.setName(name);
		menu.setUrl(url);
		menu.setLevel(level);
		menu.setPid(pid);
		menu.setCreateTime(new Date());
		this.orgWechatMenuDao.save(menu, true);
		return menu;
	}

	private String getUrl(OrgAccount account, String templateUrl) {
		// The placeholder has no regex metacharacters and the number prints as digits, so
		// replaceAll acts as a plain replace, e.g. "/#ORG_NUM#/course" with number 123 becomes
		// "/123/course".
		return templateUrl.replaceAll("#ORG_NUM#", String.valueOf(account.getNumber()));
	}


	private String getSearchUrl(OrgInfo orgInfo, String templateUrl) {
		// replace copies shortName literally, so $ or \ in shortName
		// are kept as they are.
		String url = templateUrl.replace("#ORG_SHORTNAME#", orgInfo.getShortName());
		String domain = "";

		// The city is looked up by the organization's areaId. Its domain, say "bj", becomes the
		// prefix "bj."; with no city or a blank domain, #ORG_CITY# is replaced by nothing.
		City city = this.cityDao.getById(orgInfo.getAreaId());
		if (city != null && StringUtils.isNotBlank(city.getDomain())) {
			domain = new StringBuilder(city.getDomain()).append(".").toString();
		}
		// Unlike the shortName step, replaceAll treats $ and \ in the domain as replacement
		// syntax.
		url = url.replaceAll("#ORG_CITY#", domain);//拼接 机构URL
		
		return url;
	}

	/**
	 * 将旧菜单数据转换为自定义菜单json并保存
	 *
	 * @param orgId 机构id, 为空时转换全部机构
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void tempConvert(Integer orgId) {
		// The distinct-orgId query always runs, but a non-null orgId replaces its result with that
		// single id.
		List<Integer> orgIds = this.orgWechatMenuDao.distinctOrgId();
		if (orgId != null) {
			orgIds = new ArrayList<Integer>();
			orgIds.add(orgId);
		}
		Map<String, String> map = null;
		for (Integer id : orgIds) {
			// Keys are menu names, so the lookups below only find URLs for rows named exactly as
			// createDefaultMenu names them; a missing name gives null, and the note then ends in
			// the text "null".
			map = this.orgWechatMenuDao.mapKeyNameValueUrl(id);
			JSONObject json = new JSONObject();
			// The button layout and names are fixed and match createDefaultMenu rather than being
			// read from the rows' tree structure.
			JSONArray list = new JSONArray();
			/* 第一个菜单 */
			JSONObject btn1 = new JSONObject();
			JSONArray subBtnList1 = new JSONArray();
			btn1.put("name", "机构课程");
			JSONObject subBtn11 = new JSONObject();
			subBtn11.put("mediaType", MediaType.ZIDINGYILIANJIE.getValue());
			subBtn11.put("name", "全部课程");
			subBtn11.put("note", "[自定义链接]"+map.get("全部课程"));
			subBtn11.put("url", map.get("全部课程"));
			subBtnList1.add(subBtn11);
			JSONObject subBtn12 = new JSONObject();
			subBtn12.put("mediaType", MediaType.ZIDINGYILIANJIE.getValue());
			subBtn12.put("name", "搜索课程"); 
			subBtn12.put("note", "[自定义链接]"+map.get("搜索课程"));
			subBtn12.put("url", map.get("搜索课程"));
			subBtnList1.add(subBtn12);
			btn1.put("subButton", subBtnList1);
			/* 第二个菜单 */
			JSONObject btn2 = new JSONObject();
			JSONArray subBtnList2 = new JSONArray();
			btn2.put("name", "机构信息");
			JSONObject subBtn21 = new JSONObject();
			subBtn21.put("mediaType", MediaType.ZIDINGYILIANJIE.getValue());
			subBtn21.put("name", "机构老师");
			subBtn21.put("note", "[自定义链接]"+map.get("机构老师"));
			subBtn21.put("url", map.get("机构老师"));
			subBtnList2.add(subBtn21);
			JSONObject subBtn22 = new JSONObject();
			subBtn22.put("mediaType", MediaType.ZIDINGYILIANJIE.getValue());
			subBtn22.put("name", "机构简介");
			subBtn22.put("note", "[自定义链接]"+map.get("机构简介"));
			subBtn22.put("url", map.get("机构简介"));
			subBtnList2.add(subBtn22);
			JSONObject subBtn23 = new JSONObject();
			subBtn23.put("mediaType", MediaType.ZIDINGYILIANJIE.getValue());
			subBtn23.put("name", "机构相册");
			subBtn23.put("note", "[自定义链接]"+map.get("机构相册"));
			subBtn23.put("url", map.get("机构相册"));
			subBtnList2.add(subBtn23);
			JSONObject subBtn24 = new JSONObject();
			subBtn24.put("mediaType", MediaType.ZIDINGYILIANJIE.getValue());
			subBtn24.put("name", "校区地址");
			subBtn24.put("note", "[自定义链接]"+map.get("校区地址"));
			subBtn24.put("url", map.get("校区地址"));
			subBtnList2.add(subBtn24);
			btn2.put("subButton", subBtnList2);
			/* 第三个菜单 */
			JSONObject btn3 = new JSONObject();
			JSONArray subBtnList3 = new JSONArray();
			btn3.put("name", "在线服务");
			JSONObject subBtn31 = new JSONObject();
			subBtn31.put("mediaType", MediaType.ZIDINGYILIANJIE.getValue());
			subBtn31.put("name", "机构主页");
			subBtn31.put("note", "[自定义链接]"+map.get("机构主页"));
			subBtn31.put("url", map.get("机构主页"));
			subBtnList3.add(subBtn31);
			btn3.put("subButton", subBtnList3);
			/* 组合菜单 */
			list.add(btn1);
			list.add(btn2);
			list.add(btn3);
			// This document uses "list", "subButton", "mediaType" and "note", a different shape
			// from the "button"/"sub_button" map sent to the WeChat API.
			json.put("list", list);
			String jsonStr = json.toString();
			// Organizations without an authorizer record are skipped and nothing is saved for
			// them.
			AuthorizerInfo authorizerInfo = this.authorizerInfoDao.getByOrgId(id);
			Date now = new Date();
			if (authorizerInfo != null) {
				OrgWechatCustomMenu menu = this.orgWechatCustomMenuDao
					.getByAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
				// One document per authorizer app id, so running this again overwrites the JSON
				// instead of adding rows.
				if (menu == null) {
					menu = new OrgWechatCustomMenu();
					menu.setAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
					menu.setCreateTime(now);
					menu.setUpdateTime(now);
					menu.setJson(jsonStr);
					try {
						// An insert failure is logged and the loop moves on to the next
						// organization.
						this.orgWechatCustomMenuDao.save(menu, true);
					} catch (Exception e) {
						log.error("menu convert ", e);
					}
				} else {
					/* 已经插入过的直接更新 */
					menu.setUpdateTime(now);
					menu.setJson(jsonStr);
					// An update failure is not caught, so it propagates and rolls back the whole
					// transaction for every organization in this call.
					this.orgWechatCustomMenuDao.update(menu, true);
				}
			}
		}
	}
}
