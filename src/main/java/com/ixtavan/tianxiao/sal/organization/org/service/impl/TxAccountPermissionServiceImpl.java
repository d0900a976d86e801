/*
 * Works out which permissions an organization account, or one of its cascade sub-accounts, holds
 * on PC and APP, and packs them into the DTOs callers receive. getAllPByUidLevelRoleDevice is the
 * core pipeline: it copies role template rows for the account's VIP level and role, fills in names
 * and codes from the permission catalog, strips some permissions from online-school orgs, applies
 * the sub-account's own filtered overrides, gates module menus on the account's moduleAuth list,
 * then propagates linked code groups. findAuths, universalGetPermissions,
 * getPMapByUidLevelRoleDevice and checkPermission all build on that pipeline. The static
 * trailOrgAccount is loaded once in afterPropertiesSet from a remote download list, and the
 * three-argument findAuths compares against it to give the trial account extra default
 * permissions.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.ApplicationType;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.PermissionOperationType;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxAccountPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxRolePermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.ApplicationAuthConfig;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TXPermission;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxRolePermission;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.constant.ClientType;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.DoorgodUserRole;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionAccountType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionHasType;
import com.ixtavan.tianxiao.sal.organization.dto.AuthToken;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.AuthorityDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.PermissionDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.TxAccountPermissionsDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.TxAccountPermissionsDto.AccountPermissionDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAuthApplicationMenuService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TxAccountPermissionServiceImpl implements TxAccountPermissionService, InitializingBean {

	private static final Logger log = LoggerFactory.getLogger(TxAccountPermissionServiceImpl.class);

	@Autowired
	private TxAccountPermissionDao txAccountPermissionDao;
	@Autowired
	private TXAuthApplicationMenuService txAuthApplicationMenuService;
	@Autowired
	private TXCascadeAccountDao txCascadeAccountDao;
	@Autowired
	private OrgSubAccountDao orgSubAccountDao;
	@Autowired
	private OrgAccountDao orgAccountDao;
	@Autowired
	private TXPermissionService txPermissionService;
	@Autowired
	private TXAccountService txAccountService;
	@Autowired
	private TxRolePermissionDao txRolePermissionDao;
	@Autowired
	private TxCascadeCredentialService txCascadeCredentialService;
	@Autowired
	private OrgInfoService orgInfoService;
	
	
	/**
	 * Account-type flags for the four-argument findAuths; only TX_ACCOUNT_TYPE_TRAIL changes the
	 * result, by appending expermissinDefaultPermission.
	 */
	private static final Integer TX_ACCOUNT_TYPE_FORMAL = 0;
	private static final Integer TX_ACCOUNT_TYPE_TRAIL = 1;
	
	/**
	 * Public static and mutable; stays null when the properties file is missing or the download
	 * list is empty, in which case no org is treated as the trial account.
	 */
	public static OrgAccount trailOrgAccount; //从hag上获取的体验账号
	
	/**
	 * JSON shape of the download-list response; afterPropertiesSet reads only the first entry of
	 * data and ignores status and errorcode.
	 */
	@Data
	private static class HagDownload {
		private Integer status;
		private List<String> data ;
		private Object errorcode;
	}

	/**
	 * Fixed permissions appended to every trial-account result; the same PermissionDto instances
	 * are added by reference each time, so changing one changes it for all later callers.
	 */
	private static final List<PermissionDto> expermissinDefaultPermission = new ArrayList<PermissionDto>();
	static{
		expermissinDefaultPermission.add(new PermissionDto("校验输入的支付密码","10601",1));
		expermissinDefaultPermission.add(new PermissionDto("提现","10602",1));
		expermissinDefaultPermission.add(new PermissionDto("收款页面","10302",1));
		expermissinDefaultPermission.add(new PermissionDto("添加机构电话","4060302",1));
		expermissinDefaultPermission.add(new PermissionDto("删除机构电话","4060301",1));
		expermissinDefaultPermission.add(new PermissionDto("编辑机构电话","4060303",1));
		expermissinDefaultPermission.add(new PermissionDto("设置支付密码","10603",1));
	}
	
	@Override
	@Deprecated
	public List<PermissionDto> listAllAuthModules(Integer pType, Integer deviceType, Long uId, Integer uType) {
		// uId is narrowed with intValue to match the DAO signature.
		List<TxAccountPermission> permissions = txAccountPermissionDao.listAllConfigs(pType, deviceType, uId.intValue(), uType);
		if (GenericsUtils.isNullOrEmpty(permissions)) {
			return Collections.emptyList();
		}
		List<Long> pIds = ListUtil.toKeyList(permissions, "pId", TxAccountPermission.class);
		// Indexes configs by pId so each menu can find its own row; Guava's uniqueIndex throws
		// IllegalArgumentException if two configs share a pId.
		ImmutableMap<Long,TxAccountPermission> map = Maps
				.uniqueIndex(permissions, new Function<TxAccountPermission, Long>() {
					public Long apply(TxAccountPermission arg0) {
						return Long.valueOf(arg0.getPId());
					}
				});
		
		List<ApplicationAuthConfig> findApplicationMenus = txAuthApplicationMenuService.findApplicationMenus(pIds);
		if (GenericsUtils.isNullOrEmpty(findApplicationMenus)) {
			return Collections.emptyList();
		}
		List<PermissionDto> retPermissions = new ArrayList<PermissionDto>(findApplicationMenus.size());
		for (ApplicationAuthConfig config : findApplicationMenus) {
			TxAccountPermission permission = map.get(config.getId());
			// A menu with no matching config row is reported with type 0.
			Integer type = 0;
			if (permission != null) {
				type = permission.getPType();
			}
			PermissionDto pd = new PermissionDto();
			pd.setName(config.getModuleName());
			pd.setTag(config.getModuleCode());
			pd.setType(type);
			retPermissions.add(pd);
		}
		return retPermissions;
	}

	// 如果cascadeId 不为空，则返回TXCascadeAccount对应的权限
	@Override
	public AuthorityDto findAuths(Long orgId, Integer casCadeId, Integer deviceType) {
		// Trial detection compares int values of the two ids; when trailOrgAccount is null every
		// org takes the formal path.
		if(null!=trailOrgAccount&&orgId.intValue()==trailOrgAccount.getId().intValue()){
			return findAuths(orgId, casCadeId, deviceType, TX_ACCOUNT_TYPE_TRAIL);
		}else{
			return findAuths(orgId, casCadeId, deviceType, TX_ACCOUNT_TYPE_FORMAL);
		}
	}

	/**
	 * 体验账号的权限：所有权限都设为拥有，再加上默认权限
	 */
	private List<PermissionDto> toExperiecceAccountPermissions() {
		Collection<TXPermission> txPermissionList = txPermissionService.getAllTXPermissionsCodeMap().values();
		List<PermissionDto> dtoList = Lists.newArrayList();
		for(TXPermission txp:txPermissionList){
			PermissionDto dto = new PermissionDto();
			dto.setName(txp.getName());
			// The tag is the catalog code as a string, the same format toTxPermissionDto produces
			// from pCode.
			dto.setTag(txp.getCode().toString());
			dto.setType(TXPermissionHasType.OWN.getCode());
			dtoList.add(dto);
		}
		dtoList.addAll(expermissinDefaultPermission);
		return dtoList;
	}


	/**
	 * Converts pipeline rows into response DTOs, carrying the url set by the moduleAuth step; null
	 * or empty input returns Collections.emptyList(), which does not accept added elements.
	 */
	private List<PermissionDto> toTxPermissionDto(List<TxAccountPermission> permissions) {
		if (GenericsUtils.isNullOrEmpty(permissions)) {
			return Collections.emptyList();
		}
		List<PermissionDto> retDtos = new ArrayList<PermissionDto>();
		for (TxAccountPermission tap : permissions) {
			PermissionDto dto = new PermissionDto();
			dto.setName(tap.getName());
			dto.setTag(String.valueOf(tap.getPCode()));
			dto.setType(tap.getPType());
			dto.setUrl(tap.getUrl());
			retDtos.add(dto);
		}
		return retDtos;
	}

	/**
	 * 用于只要留下部分permission的时候，从有的permission列表中筛选permission
	 */
	private List<TxAccountPermission> pickPermissions(List<TxAccountPermission> Permissions,Set<Long>...controlSet){
		List<TxAccountPermission> result = Lists.newLinkedList();
		Set<Long> allSet = Sets.newHashSet();
		Arrays.stream(controlSet).forEach(set->allSet.addAll(set));
		for(TxAccountPermission permission:Permissions){
			if(allSet.contains(permission.getPCode())){
				result.add(permission);;
			}
		}
		return result;
	}


	/**
	 * 聚合逻辑，如果在确定的curLevel和curRole的前提下，取出的按照deviceType取出处于PType对应状态的权限，同时去拿一个单独pid的list
	 * 账号的moduleAuth决定作业、考试、积分、成绩等模块是否可访问，不包含对应模块时将其设置成不可访问状态
	 */
	@Override
	public  List<TxAccountPermission> getAllPByUidLevelRoleDevice(Long orgId,Integer cascadeId,TXAccount txAccount,Integer role,Integer device){
		// Role template rows for this VIP level, role and device; universalGetPermissions passes a
		// null device here to get both devices at once.
		List<TxRolePermission> txRolePermissions = txRolePermissionDao.getTxRolePermissionsByVipLevelAndRole(txAccount.getVipLevel(), role, device);
		// buildPermissions makes new objects on every call, so the changes below never alter the
		// role template rows themselves.
		final List<TxAccountPermission> defaultPermissions = buildPermissions(txRolePermissions);
		Map<Integer,TXPermission> allPIdMap = txPermissionService.getAllTXPermissionsIDMap();
		// Name and code come from the catalog by pId; a pId missing from the catalog throws
		// NullPointerException here.
		for(TxAccountPermission tap:defaultPermissions){
			TXPermission permission = allPIdMap.get(tap.getPId());
			tap.setName(permission.getName());
			tap.setPCode(permission.getCode());
		}
		log.debug("the defaultPermissions size:{}",defaultPermissions.size());
		// The org's sub-account record gives onlineType for the online-school rules and pid, which
		// is 0 for a main campus.
		OrgSubAccount orgSubAccount = orgSubAccountDao.getByOrgId(orgId.intValue());
		Integer onlineType = orgSubAccount.getOnlineType();
		// Online-school orgs lose every permission in WANGXIAO_NO_PERMISSION_SET, whatever the
		// role.
		if(onlineType.intValue()==Flag.TRUE.getInt()){
			defaultPermissions.stream().filter(txAccountPermission->TXPermissionConst.WANGXIAO_NO_PERMISSION_SET.contains(txAccountPermission.getPCode())).forEach(txAccountPermission->txAccountPermission.setPType(TXPermissionHasType.LOST.getCode()));
		}
		// Sub-account overrides run only when a cascade id is given; presidents are passed null
		// and keep the role defaults.
		if (null != cascadeId) {
			Map<Integer, Integer> PCMap = Maps.newHashMap();
			Map<Integer, Integer> APPMap = Maps.newHashMap();
			// 如果是子账号的话，需要看下子账号是否有单独设置权限。
			List<TxAccountPermission> txAccountPermissions = txAccountPermissionDao.listAllConfigs(null, device,
					cascadeId,TXPermissionAccountType.CASCADE_ACCOUNT.getCode());
			//在这里把权限的名称和code填上
			for(TxAccountPermission tap:txAccountPermissions){
				TXPermission permission = allPIdMap.get(tap.getPId());
				tap.setName(permission.getName());
				tap.setPCode(permission.getCode());
			}
			Integer pid = orgSubAccount.getPid();
			//如果是网校，那么根据网校权限集合来决定是否加载
			if(onlineType.intValue()==Flag.TRUE.getInt()){
				txAccountPermissions=pickPermissions(txAccountPermissions,TXPermissionConst.WANGXIAO_PERMISSION_SET);
			}
			else if(pid.intValue()==0&&role==RoleType.CHARAGE.type){
				//主校区的CHARAGE子账号，控制集合为普通权限+主校区附加权限+课时卡权限
				txAccountPermissions = pickPermissions(txAccountPermissions,TXPermissionConst.NORMAL_PERMISSION_SET,TXPermissionConst.MAIN_CAMPUS_MANAGER_ADDITIONAL_PERMISSION_SET,TXPermissionConst.TIMESCARD_PERMISSION_SET);
			}
			else{
				//其他子账号，控制集合为普通权限 + 课时卡权限
				txAccountPermissions = pickPermissions(txAccountPermissions,TXPermissionConst.NORMAL_PERMISSION_SET,TXPermissionConst.TIMESCARD_PERMISSION_SET);
			}
			log.debug("after pick the permission list size:{}",txAccountPermissions.size());
			// Overrides go into separate PC and APP maps so a PC setting never changes the APP row
			// with the same pId; if there are duplicate rows, the later one wins.
			if (CollectionUtils.isNotEmpty(txAccountPermissions)) {
				for(TxAccountPermission p:txAccountPermissions){
					if(p.getDeviceType().equals(DeviceType.PC.getCode())){
						PCMap.put(p.getPId(), p.getPType());
					}
					if(p.getDeviceType().equals(DeviceType.APP.getCode())){
						APPMap.put(p.getPId(), p.getPType());
					}
				}
			}
			// Only default rows that have an override for the same pId and device change; all
			// others keep the role value.
			for (TxAccountPermission tap : defaultPermissions) {
				if(tap.getDeviceType().equals(DeviceType.PC.getCode())&&PCMap.containsKey(tap.getPId())){
					tap.setPType(PCMap.get(tap.getPId()));
				}
				if(tap.getDeviceType().equals(DeviceType.APP.getCode())&&APPMap.containsKey(tap.getPId())){
					tap.setPType(APPMap.get(tap.getPId()));
				}
			}
		}
		// moduleAuth is a comma-separated list of client type codes; it stays null when the field
		// is blank, which makes every gated module below lose access.
		List<String> accountModuleAuth = null;
		if(txAccount!=null && StringUtils.isNotBlank(txAccount.getModuleAuth())) {
			accountModuleAuth = BaseUtils.strToList(txAccount.getModuleAuth(), ",");
		}
		// Only rows still OWN are examined, so a gated module never gains access here; it can only
		// lose it.
		for (TxAccountPermission tap : defaultPermissions) {
			if (tap.getPType() == TXPermissionHasType.OWN.getCode()) {
				// Each module menu stays OWN only if moduleAuth holds its ClientType code as a
				// string and then gets a PC door-god url. Example: moduleAuth "7,9" keeps the
				// assignment menu only if ClientType.HW's code is 7 or 9; otherwise it becomes
				// LOST.
				if(tap.getPCode()==TXPermissionConst.ASSIGNMENT_MENU.getPCode()){                        // 作业
					log.debug("[TXPermission code]={},[accountModuleAuth]={}", tap.getPCode(), accountModuleAuth);
					if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.HW.getCode()))) {
						tap.setUrl(AuthToken.uniqDoorGodUrl(ClientType.HW, DeviceType.PC));
					} else {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					}
				}else if(tap.getPCode()==TXPermissionConst.EXAM_MENU.getPCode()){                        // 考试
					log.debug("[TXPermission code]={},[accountModuleAuth]={}", tap.getPCode(), accountModuleAuth);
					if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.EXAM.getCode()))) {
						tap.setUrl(AuthToken.uniqDoorGodUrl(ClientType.EXAM, DeviceType.PC));
					} else {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					}
				}else if (tap.getPCode()==TXPermissionConst.POINTS_MENU.getPCode()){                    // 积分
					log.debug("[TXPermission code]={},[accountModuleAuth]={}", tap.getPCode(), accountModuleAuth);
					if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.POINTS.getCode()))) {
						tap.setUrl(AuthToken.uniqDoorGodUrl(ClientType.POINTS, DeviceType.PC));
					} else {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					}
				}else if (tap.getPCode()==TXPermissionConst.GRADE_MENU.getPCode()){                    // 成绩
					log.debug("[TXPermission code]={},[accountModuleAuth]={}", tap.getPCode(), accountModuleAuth);
					if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.GRADE.getCode()))) {
						tap.setUrl(AuthToken.uniqDoorGodUrl(ClientType.GRADE, DeviceType.PC));
					} else {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					}
				}else if (tap.getPCode()==TXPermissionConst.LIJIA_KEXIAO.getPCode()){
					if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.LIJIA_KEXIAO.getCode()))) {
						tap.setUrl("");
					} else {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					}
				}else if (tap.getPCode()==TXPermissionConst.TIMESCARD_MANAGEMENT.getPCode()){                    //课时卡
					// Times-card, custom comment and custom record template are also LOST for
					// every online-school org, even when moduleAuth lists them.
					if (onlineType.intValue()==Flag.TRUE.getInt()||!(CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.TIMESCARD.getCode())))) {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					} else {
						tap.setUrl("");
					}
				}else if (tap.getPCode()==TXPermissionConst.CUSTOM_COMMENT.getPCode()){                    //自定义点评
					if (onlineType.intValue()==Flag.TRUE.getInt()||!(CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.CUSTOM_COMMENT.getCode())))) {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					} else {
						tap.setUrl("");
					}
				}else if (tap.getPCode()==TXPermissionConst.CUSTOM_RECORD_TEMPLATE.getPCode()){                    //自定义记录模板
					if (onlineType.intValue()==Flag.TRUE.getInt()||!(CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.CUSTOM_RECORD_TEMPLATE.getCode())))) {
						tap.setPType(TXPermissionHasType.LOST.getCode());
					} else {
						tap.setUrl("");
					}
				}
			}
		}
		// Runs after every other step so linked codes follow the final OWN/LOST state of their key
		// codes.
		oneMultiControl(defaultPermissions);
		return defaultPermissions;
	}

	/**
	 * Propagates state through code groups in two passes: first it collects the codes linked to
	 * key codes that are LOST or OWN, then it rewrites the matching rows. ONE_MULTY_CODE_LOST_MAP
	 * only passes loss on. A code found in both sets ends OWN, because the OWN write comes second.
	 * Example: key A is LOST with linked {B} and key C is OWN with linked {B}, so B ends OWN.
	 * Propagation goes only one level, because the second pass does not collect again.
	 */
	private void oneMultiControl(List<TxAccountPermission> defaultPermissions) {
		Set<Long> lostKeyCodes = Sets.newHashSet();
		Set<Long> ownKeyCodes = Sets.newHashSet();
		for(TxAccountPermission tap:defaultPermissions){
			if(TXPermissionConst.ONE_MULTY_CODE_MAP.containsKey(tap.getPCode())){
				if(tap.getPType().intValue()==TXPermissionHasType.LOST.getCode()) {
					lostKeyCodes.addAll(TXPermissionConst.ONE_MULTY_CODE_MAP.get(tap.getPCode()));
				}else if(tap.getPType().intValue()==TXPermissionHasType.OWN.getCode()){
					ownKeyCodes.addAll(TXPermissionConst.ONE_MULTY_CODE_MAP.get(tap.getPCode()));
				}
			}
			if(TXPermissionConst.ONE_MULTY_CODE_LOST_MAP.containsKey(tap.getPCode())){
				if(tap.getPType().intValue()==TXPermissionHasType.LOST.getCode()){
					lostKeyCodes.addAll(TXPermissionConst.ONE_MULTY_CODE_LOST_MAP.get(tap.getPCode()));
				}
			}
		}
		log.info("lostKeyCodes is:{}",lostKeyCodes);
		log.info("ownKeyCodes is:{}",ownKeyCodes);
		for(TxAccountPermission tap:defaultPermissions){
			if(lostKeyCodes.contains(tap.getPCode()) ){
				tap.setPType(TXPermissionHasType.LOST.getCode());
			}
			if(ownKeyCodes.contains(tap.getPCode())){
				tap.setPType(TXPermissionHasType.OWN.getCode());
			}
		}
	}

	/**
	 * Copies pId, pType and deviceType from each role row and fixes uType at 0; name and pCode are
	 * left for the caller to fill.
	 */
	private List<TxAccountPermission> buildPermissions(List<TxRolePermission> txRolePermissions) {
		List<TxAccountPermission> result = Lists.newArrayList();
		for(TxRolePermission trp:txRolePermissions){
			TxAccountPermission tap = new TxAccountPermission();
			tap.setPId(trp.getPId());
			tap.setPType(trp.getPType());
			tap.setUType(0);
			tap.setDeviceType(trp.getDeviceType());
			result.add(tap);
		}
		return result;
	}

	/**
	 * Indexes the pipeline result by pId, passing uid through as the cascade id.
	 */
	@Override
	public Map<Integer, TxAccountPermission> getPMapByUidLevelRoleDevice(Long orgId, Integer uid,
			TXAccount txAccount, Integer role, Integer device) {
		if(null!=device){
			Map<Integer,TxAccountPermission> data = Maps.newHashMap();
			// With a device given, each pId appears once, so one put per row is enough.
			List<TxAccountPermission> list = getAllPByUidLevelRoleDevice(orgId, uid, txAccount, role, device);
			for (TxAccountPermission txAccountPermission : list) {
				data.put(txAccountPermission.getPId(), txAccountPermission);
			}
			log.debug("the length of TxAccountPermission pMap is{}",data.size());
			return data;
		}
		else{
			Map<Integer,TxAccountPermission> data = Maps.newHashMap();
			// With no device, PC and APP rows share pIds and later rows overwrite earlier ones;
			// the second loop puts the OWN rows back, so any OWN row for a pId wins. Example: pId
			// 12 PC OWN followed by APP LOST → the first loop leaves LOST, the second restores the
			// PC OWN row.
			List<TxAccountPermission> list = getAllPByUidLevelRoleDevice(orgId, uid, txAccount, role, device);
			for (TxAccountPermission txAccountPermission : list) {
				data.put(txAccountPermission.getPId(), txAccountPermission);
			}
			for (TxAccountPermission txAccountPermission : list) {
				if (txAccountPermission.getPType().intValue()==TXPermissionHasType.OWN.getCode()) {
					data.put(txAccountPermission.getPId(), txAccountPermission);
				}
			}
			log.debug("the length of TxAccountPermission pMap is{}",data.size());
			return data;
		}
	}

	@Override
	public void saveAll(List<TxAccountPermission> txAccountPermissions) {
		txAccountPermissionDao.saveAll(txAccountPermissions);
		
	}

    /**
     * Issues one DAO update per element; null or empty input does nothing, and a failure partway
     * leaves the earlier updates applied.
     */
    @Override
    public void updateAll(List<TxAccountPermission> txAccountPermissions) {
        if(CollectionUtils.isNotEmpty(txAccountPermissions)){
            for(TxAccountPermission txAccountPermission:txAccountPermissions){
                txAccountPermissionDao.update(txAccountPermission);
            }
        }
    }

    @Override
	@Deprecated
	public boolean hasPermission(Long cascadeId, ApplicationType deviceType, TXPermissionConst permission) {
		List<Long> codes = new ArrayList<Long>();
		codes.add(Long.valueOf(permission.getPCode()));
		List<TXPermission> permissionList = txPermissionService.getTXPermissionsList(codes);
		if (CollectionUtils.isEmpty(permissionList)) {
			return false;
		}

		TxAccountPermission txAccountPermission = txAccountPermissionDao.getTxAccountPermission(
				permissionList.get(0).getId(), deviceType.type, cascadeId.intValue());
		if (txAccountPermission != null && txAccountPermission.getPType().equals(PermissionOperationType.CAN_USE.type)) {
			return true;
		}
		return false;
	}

	@Override
	public AuthorityDto findAuths(Long orgId, Integer casCadeId, Integer deviceType,Integer  accountTypeOfUser) {
		if(accountTypeOfUser==null){
			accountTypeOfUser = TX_ACCOUNT_TYPE_FORMAL;
		}
		AuthorityDto authorityDto = new AuthorityDto();
		RoleType superRole = null;
		TXAccount superAccount = null;
		List<PermissionDto> permissionDtos = null;
		try {
			// A cascade id of 0 is treated like null, meaning the org itself is signed in.
			if (casCadeId != null && casCadeId != 0) {
				// 子账号获取当前角色以及拥有的权限列表
				TXCascadeAccount tca = txCascadeAccountDao.getById(casCadeId);
				OrgSubAccount osa = orgSubAccountDao.getByOrgId(tca.getOrgId());
				superAccount = 0 == osa.getPid() ? txAccountService.getByOrgId(tca.getOrgId()) : txAccountService
						.getByOrgId(osa.getPid());
				superRole = RoleType.getRoleType(tca.getAccountType());
			} else {
				OrgSubAccount osa = orgSubAccountDao.getByOrgId(orgId.intValue());
				superAccount = 0 == osa.getPid() ? txAccountService.getByOrgId(orgId.intValue()) : txAccountService
						.getByOrgId(osa.getPid());
				// Without a sub-account, the role depends only on whether the org is a main
				// campus.
				superRole = 0 == osa.getPid() ? RoleType.PRESIDENT : RoleType.BRANCH_SCH_PRESIDENT;
			}
			// A null super account, and any NullPointerException from a missing cascade or
			// sub-account row above, is turned into a NEED_RE_LOGIN business error.
			Preconditions.checkNotNull(superAccount);
		} catch (NullPointerException npe) {
			// 当查询不到对应的TXAccount的时候，则抛出需要重新登录
			log.warn("getAuth cannot get the TXAccount by orgId:{},cascadeId:{},error:{}", orgId, casCadeId, npe);
			throw new BussinessException(CommonErrorCode.NEED_RE_LOGIN, "抱歉，无法查询到您的账户信息。");
		}
		log.info("orgId is :{},cascadeId is:{} roleType is : {}, accountTypeOfUser is:{} ", orgId, casCadeId,
				superRole,accountTypeOfUser);
		List<TxAccountPermission> permissions = null;
		// Only these four roles load permissions; for any other role permissionDtos stays null.
		if (superRole == RoleType.CHARAGE || superRole == RoleType.EMPLOYEE) {
			// 子账号角色，需要叠加子账号单独设置的权限
			permissions = getAllPByUidLevelRoleDevice(orgId, casCadeId, superAccount, superRole.type, deviceType);
			log.info("convert to txPermissionDto with : {} ", permissions.size());
			permissionDtos = toTxPermissionDto(permissions);
		} else if(superRole == RoleType.PRESIDENT || superRole == RoleType.BRANCH_SCH_PRESIDENT){
			// 校长
			permissions = getAllPByUidLevelRoleDevice(orgId, null, superAccount, superRole.type, deviceType);
			log.info("convert to txPermissionDto with : {} ", permissions.size());
			permissionDtos = toTxPermissionDto(permissions);
		}
		if(accountTypeOfUser==TX_ACCOUNT_TYPE_TRAIL){
			permissionDtos.addAll(expermissinDefaultPermission);  // 给体验账号追加默认权限
		}
		authorityDto.setRole(superRole.type.longValue()); 
		authorityDto.setRoleName(superRole.desc);
		authorityDto.setHasPermissions(permissionDtos);
		// vipName is set only for the DAZHONG level and is left unset otherwise.
		if (null != superAccount && superAccount.getVipLevel().equals(TXAccountType.DAZHONG.getCode()) ){
			authorityDto.setVipName(TXAccountType.DAZHONG.getLabel());
		} 
		return authorityDto;
	}
	
	@Override
	public List<TxAccountPermission> getAccountPermission(Integer uid,Integer pid) {
		// The DAO takes pid first and uid second, the reverse of this method's parameters.
		List<TxAccountPermission> txAccountPermissions = txAccountPermissionDao.geTxAccountPermission(pid,uid);
		return txAccountPermissions;	
	}

	@Override
	public List<TxAccountPermission> getAccountPermission(Integer uid,List<Integer> pid) {
		List<TxAccountPermission> txAccountPermissions = txAccountPermissionDao.geTxAccountPermission(pid,uid);
		return txAccountPermissions;	
	}

	@Override
	public TxAccountPermissionsDto universalGetPermissions(int orgId,  Integer cascadeId) {
		TxAccountPermissionsDto result = null;
		List<TxRolePermission> plist = null;
		OrgSubAccount subAcc = null;TXAccount superAcc = null;
		// Looks up the sub-account even if it is marked deleted, so deleted orgs still resolve
		// their super account.
		subAcc = orgSubAccountDao.getByOrgIdIgnoreDelStatus(orgId);
		// A missing main-campus or parent account is rejected here.
		if(0 == subAcc.getPid()){
			superAcc = txAccountService.getByOrgId(orgId);
		}else{
			superAcc = txAccountService.getByOrgId(subAcc.getPid());
		}
		if (superAcc == null) {
			throw new BussinessException(CommonErrorCode.NEED_RE_LOGIN, "主账号不存在或已暂停使用");
		}
		log.debug("universalGetPermissions param is[ orgId:{},cascadeId:{}],superAcc:{}",orgId,cascadeId,superAcc);
		// Presidents get the raw role template rows through rolePermissionsToDto, so the
		// online-school, moduleAuth and linkage steps of the pipeline are not applied to them.
		if(null == cascadeId || 0 == cascadeId){
			// 校长角色
			if(0 == subAcc.getPid()){// 主校长
				plist = txRolePermissionDao.getTxRolePermissionsByVipLevelAndRole(superAcc.getVipLevel(), RoleType.PRESIDENT.type);
				result = rolePermissionsToDto(orgId,  cascadeId, plist);
			}else if (0 != subAcc.getPid()) {// 分校长
				plist 	= txRolePermissionDao.getTxRolePermissionsByVipLevelAndRole(superAcc.getVipLevel(), RoleType.BRANCH_SCH_PRESIDENT.type);
				result = rolePermissionsToDto(orgId,  cascadeId, plist);
			} 
		}
		else{
			//子账号获取
			TXCascadeAccount txCasAcc = txCascadeAccountDao.getById(cascadeId);
			// Sub-accounts go through the full pipeline with a null device, covering both PC and
			// APP, with the role taken from the cascade account type.
			List<TxAccountPermission> txAccountPermissions = getAllPByUidLevelRoleDevice(Long.valueOf(orgId), cascadeId,superAcc, txCasAcc.getAccountType(), null);
			result = buildDto2(orgId,cascadeId,txAccountPermissions);
		}
		return result;
	}

	/**
	 * Splits pipeline rows into PC and APP lists, using the name and code filled by the pipeline;
	 * rows of any other device type are dropped.
	 */
	private TxAccountPermissionsDto buildDto2(int orgId, Integer cascadeId,
			List<TxAccountPermission> txAccountPermissions) {
		TxAccountPermissionsDto result = new TxAccountPermissionsDto();
		result.setOrgID(orgId);
		result.setCascadeId(cascadeId);
		List<AccountPermissionDto> PCps = Lists.newArrayList();
		List<AccountPermissionDto> APPps = Lists.newArrayList();
		for(TxAccountPermission rp:txAccountPermissions){
			if(rp.getDeviceType().equals(DeviceType.PC.getCode())){
				PCps.add(new AccountPermissionDto(rp.getPId(), rp.getPCode(), rp.getName(), rp.getPType(), rp.getDeviceType()));
			}else if(rp.getDeviceType().equals(DeviceType.APP.getCode())){
				APPps.add(new AccountPermissionDto(rp.getPId(), rp.getPCode(), rp.getName(), rp.getPType(), rp.getDeviceType()));
			}
		}
		result.setPCps(PCps);
		result.setAPPps(APPps);
		return result;
	}

	/**
	 * Takes the code from the role row itself and the name from the catalog by pId; a pId missing
	 * from the catalog throws NullPointerException.
	 */
	private TxAccountPermissionsDto rolePermissionsToDto(int orgId, Integer cascadeId, List<TxRolePermission> plist) {
		log.debug("rolePermissionsToDto the input rolePermissions list size is{}",plist.size());
		Map<Integer,TXPermission> pIdMap = txPermissionService.getAllTXPermissionsIDMap();
		TxAccountPermissionsDto result = new TxAccountPermissionsDto();
		result.setOrgID(orgId);
		result.setCascadeId(cascadeId);
		List<AccountPermissionDto> PCps = Lists.newArrayList();
		List<AccountPermissionDto> APPps = Lists.newArrayList();
		for(TxRolePermission rp:plist){
			if(rp.getDeviceType().equals(DeviceType.PC.getCode())){
				PCps.add(new AccountPermissionDto(rp.getPId(), rp.getPCode(), pIdMap.get(rp.getPId()).getName(), rp.getPType(), rp.getDeviceType()));
			}else if(rp.getDeviceType().equals(DeviceType.APP.getCode())){
				APPps.add(new AccountPermissionDto(rp.getPId(), rp.getPCode(), pIdMap.get(rp.getPId()).getName(), rp.getPType(), rp.getDeviceType()));
			}
		}
		result.setPCps(PCps);
		result.setAPPps(APPps);
		return result;
	}
	@Override
	public TxAccountPermissionsDto universalGetPermissions(int orgId, Integer cascadeId, Collection<Long> pCodes) {
		TxAccountPermissionsDto result = null;
		// An empty code filter returns an empty DTO without touching the database.
		if (CollectionUtils.isEmpty(pCodes)) {
			result = new TxAccountPermissionsDto();
			result.setOrgID(orgId);
			result.setCascadeId(cascadeId);
			result.setAPPps(new ArrayList<TxAccountPermissionsDto.AccountPermissionDto>());
			result.setPCps(new ArrayList<TxAccountPermissionsDto.AccountPermissionDto>());
			return result;
		}
		List<TxRolePermission> plist = null;
		OrgSubAccount subAcc = null;
		TXAccount superAcc = null;
		subAcc = orgSubAccountDao.getByOrgIdIgnoreDelStatus(orgId);
		try {
			if (0 == subAcc.getPid()) {
				superAcc = txAccountService.getByOrgId(orgId);
			} else {
				superAcc = txAccountService.getByOrgId(subAcc.getPid());
			}
			// Returns null when the super account is missing or a lookup hits a null, instead of
			// throwing as the overload without codes does; checkPermission treats null as no
			// permission.
			if (null == superAcc) {
				return result;
			}
		} catch (NullPointerException npe) {
			log.warn("get permission npe! maybe status forbidden. e:{}", npe);
			return result;
		}
		if (null == cascadeId || 0 == cascadeId) {
			if (0 == subAcc.getPid()) {
				// The DAO filters role rows by code, so only the requested codes are returned for
				// presidents.
				plist = txRolePermissionDao.getTxRolePermissionsByCodes(superAcc.getVipLevel(),
						RoleType.PRESIDENT.type, pCodes);
				result = rolePermissionsToDto(orgId, cascadeId, plist);
			}
			if (0 != subAcc.getPid()) {
				plist = txRolePermissionDao.getTxRolePermissionsByCodes(superAcc.getVipLevel(),
						RoleType.BRANCH_SCH_PRESIDENT.type, pCodes);
				result = rolePermissionsToDto(orgId, cascadeId, plist);
			}
		} else {
			TXCascadeAccount txCasAcc = txCascadeAccountDao.getById(cascadeId);
			List<TxAccountPermission> txAccountPermissions = getAllPByUidLevelRoleDevice(Long.valueOf(orgId),
					cascadeId, superAcc, txCasAcc.getAccountType(), null);
			// The full pipeline runs before the code filter, so linkage from unrequested key codes
			// still affects the requested ones.
			result = buildDtoByFilter(orgId, cascadeId, txAccountPermissions, pCodes);
		}
		return result;
	}

	/**
	 * Reads code and name from the catalog by pId and skips rows whose code was not requested; a
	 * pId missing from the catalog throws NullPointerException.
	 */
	private TxAccountPermissionsDto buildDtoByFilter(int orgId, Integer cascadeId,
			List<TxAccountPermission> txAccountPermissions, Collection<Long> pCodes) {
		Map<Integer, TXPermission> pMap = txPermissionService.getAllTXPermissionsIDMap();
		TxAccountPermissionsDto result = new TxAccountPermissionsDto();
		result.setOrgID(orgId);
		result.setCascadeId(cascadeId);
		List<AccountPermissionDto> PCps = Lists.newArrayList();
		List<AccountPermissionDto> APPps = Lists.newArrayList();
		Set<Long> pCodeSet = Sets.newHashSet(pCodes);
		for (TxAccountPermission rp : txAccountPermissions) {
			TXPermission permission = pMap.get(rp.getPId());
			if(!pCodeSet.contains(permission.getCode())) {
				continue;
			}
			if (rp.getDeviceType().equals(DeviceType.PC.getCode())) {
				PCps.add(new AccountPermissionDto(rp.getPId(), permission.getCode(), permission.getName(), rp.getPType(),
						rp.getDeviceType()));
			} else if (rp.getDeviceType().equals(DeviceType.APP.getCode())) {
				APPps.add(new AccountPermissionDto(rp.getPId(), permission.getCode(), permission.getName(), rp.getPType(),
						rp.getDeviceType()));
			}
		}
		result.setAPPps(APPps);
		result.setPCps(PCps);
		return result;
	}

	
	@Override
	public void afterPropertiesSet() throws Exception {
		String numberStr = null;
		String url = null;
		try {
			Map<String, String> params = Maps.newHashMap();
			params.put("resource", "tianxiao_trial_account");
			try{
				url = PropertiesReader.getValue("hag", "hag.http.url.downloadList");
			}catch(MissingResourceException mre){
				log.warn("this project donot contains hag.properties file! the trial orgAccount won't be initialized!");
				return;
			}
			String response = HttpClientUtils.doPost(url, params);
			log.info("hagResponse:{}",response);
			HagDownload hagDto = (HagDownload) JacksonUtil.str2Obj(response, HagDownload.class);
			log.info("hagDto:{}",hagDto);
			if(hagDto==null||CollectionUtils.isEmpty(hagDto.getData())){
				return ;
			}
			// Takes the text before the first '#' of the first entry; for example "12345#x" gives
			// account number 12345.
			numberStr = hagDto.getData().get(0).split("#")[0];
			Integer number = Integer.parseInt(numberStr); 
			trailOrgAccount = orgAccountDao.getAccountByNumber(number);
			log.info("the orgAccount which is get from hag is:{}", trailOrgAccount);
		} catch (Exception e) {
			log.error("get orgAccount by hag error!",e);
			trailOrgAccount = orgAccountDao.getAccountByNumber(458130179);
		}
		
	}

	
	
	/**
	 * Asks for just one code, takes the first row for the requested device, and grants access only
	 * when that row's code matches and its pType is 0. Example: PC with PCps [{code 42, pType 0}]
	 * and pCode 42 gives true; an empty list or a null DTO gives false.
	 */
	@Override
	public boolean checkPermission(Long orgId, Integer cascadeId, DeviceType deviceType, Long pCode) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
		Preconditions.checkArgument(deviceType != null && pCode != null, "参数错误");
		boolean hasPermission = false;
		TxAccountPermissionsDto permissions = universalGetPermissions(orgId.intValue(), cascadeId, Sets.newHashSet(pCode));
		if (permissions != null) {
			AccountPermissionDto permissionDto = null;
			if (deviceType.getCode() == DeviceType.APP.getCode() && CollectionUtils.isNotEmpty(permissions.getAPPps())) {
				permissionDto = permissions.getAPPps().get(0);
			} else if (deviceType.getCode() == DeviceType.PC.getCode() && CollectionUtils.isNotEmpty(permissions.getPCps())) {
				permissionDto = permissions.getPCps().get(0);
			}
			if (permissionDto != null && permissionDto.getPCode().longValue() == pCode.longValue() 
					&& permissionDto.getPType() == 0) {
				hasPermission = true;
			}
		}
		return hasPermission;
	}

	@Override
	public String getUniqDoorgodUrl(Long orgId, Integer cascadeId, Integer clientType, Integer deviceType) {
		// Credential strings are keyed by cascade id; a null cascade id uses key 0, meaning the
		// org account itself.
		Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
		Long cacadeIdLong = cascadeId == null ? 0 : cascadeId.longValue();
		OrgInfo orgInfo = orgInfoService.getOrgInfoByOrgId(orgId.intValue());
		// A missing org info record gives an empty short name instead of failing.
		String orgShortName = orgInfo == null ? "" :  orgInfo.getShortName();
		// APP devices get a token from assignMentStudentToken, while every other device type gets
		// assignMentToken; both use the STAFF role.
		if (DeviceType.APP.getCode() == deviceType.intValue()) {
			return AuthToken.assignMentStudentToken(orgId, orgShortName, cacadeIdLong, cascadeMap.get(cacadeIdLong), DoorgodUserRole.STAFF.getRole(),
					ClientType.getByCode(clientType));
		}
		return AuthToken.assignMentToken(orgId, orgShortName, cacadeIdLong, cascadeMap.get(cacadeIdLong), DoorgodUserRole
				.STAFF.getRole(), ClientType.getByCode(clientType));
	}

}
