package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import com.ixtavan.tianxiao.biz.consult.enums.ConsulterOutLineType;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.CampusDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.ConsulterResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.OwnerDto;
import com.ixtavan.tianxiao.biz.consult.user.exception.NonConsultUserException;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatOpenIdRecordDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatOpenIdRecord;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCommentService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentTagService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgCommentsListReponse;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgTagListResopnseDto;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConsultUserServiceImpl implements ConsultUserService {
	
	private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);
	@Resource 
	private TxConsultUserDao consultUserDao;
	@Resource 
	private OrgStudentTagService orgStudentTagService;
	@Resource 
	private OrgStudentCommentService orgStudentCommentService;
	@Resource 
	private OrgStudentDao orgStudentDao;
	@Resource 
	private OrgInfoDao orgInfoDao;
	@Resource 
	private OrgAccountDao orgAccountDao;
	@Resource 
	private FansDao fansDao;
	@Autowired 
	private TXCascadeAccountDao txCascadeAccountDao;
	@Autowired 
	private TXCascadeCredentialDao txCascadeCredentialDao;
	@Autowired 
	private OrgSubAccountDao orgSubAccountDao;
	@Autowired 
	private OrgStorageDao orgStorageDao;
	@Autowired 
	private TXSaleClueRuleService txSaleClueRuleService;
	@Autowired 
	private TXCommonRuleService txCommonRuleService;
	@Autowired 
	private TxAccountPermissionService txAccountPermissionService;
	@Autowired 
	private TxCascadeCredentialService credentialService;
	@Autowired
	private OrgWechatOpenIdRecordDao orgWechatOpenIdRecordDao;
	@Autowired
	private AuthorizationInfoDao authorizationInfoDao;
	@Autowired
	private ConsulterAPIService consulterAPIService;
	
	
	/**
	 * Blank tags clear every tag of the consulter. Otherwise the old tags are deleted before
	 * parsing, so text that fails to parse or parses to an empty list also leaves the consulter
	 * with no tags. Parse and save errors are logged and not rethrown.
	 */
	private void setUserTags(Long orgId, Long consulterId, String tags) {
		if (StringUtils.isNotBlank(tags)) {
			log.debug("save tags :{} into db", tags);
			try {
				orgStudentTagService.delTagsByConsulterId(consulterId, orgId);
				List<TagInfoDto> tagDtos = JacksonUtil.str2List(tags, TagInfoDto.class);
				if (!CollectionUtils.isEmpty(tagDtos)) {
					orgStudentTagService.addStudentTag(tagDtos, StudentType.CONSULT_USER.getCode(), consulterId, orgId);
				}
			} catch (Exception e) {
				log.error("save tags:{} catch error:{}", tags, e);
			}
		} else { //清除掉之前的tag信息
			orgStudentTagService.delTagsByConsulterId(consulterId, orgId);
		}

	}
	
	/**
	 * Maps a consult user onto a student info dto and carries the given confirm flag. The campus
	 * org id must be non-null, because it is unboxed into the branch id.
	 */
	private StudentInfoDto buildStudentInfoDto(TxConsultUser user, Integer confirm) {
		StudentInfoDto dto = new StudentInfoDto();
		// set new info
		dto.setAddress(user.getAddress());
		dto.setBirthdayDate(user.getBirthday());
		dto.setDegreeClass(user.getDegreeClass());
		dto.setFatherOccupation(user.getFatherOccupation());
		dto.setMail(user.getMail());
		dto.setMatherOccupation(user.getMatherOccupation());
		dto.setMobile(user.getMobile());
		dto.setName(user.getName());
		dto.setNextRemindTimeDate(user.getNextRemindTime());
		dto.setParentMobile(user.getParentMobile());
		dto.setParentName(user.getParentName());
		dto.setQq(user.getQq());
		dto.setSchool(user.getSchool());
		dto.setStudentId(user.getStudentId());
		dto.setWeixin(user.getWeixinOpenId());
		// old data
		dto.setConsultUserId(user.getId());
		dto.setStudentNumber(user.getUserNumber());
		dto.setGender(user.getSex());
		dto.setSource(user.getConsultSource());
		dto.setConfirm(confirm);
		dto.setGender(user.getSex());
		dto.setBranchId(user.getCampusOrgId().longValue());
		dto.setRelationship(user.getRelatives());
		//设置区域信息
		dto.setAreaId(user.getAreaId());
		//设置经纬度
		if (StringUtils.isNotBlank(user.getLatitude())) {
			// Non-numeric coordinate text throws NumberFormatException here; blank text leaves the
			// coordinate unset.
			dto.setLatitude(Double.parseDouble(user.getLatitude()));
		}
		if (StringUtils.isNotBlank(user.getLongitude())) {
			dto.setLongitude(Double.parseDouble(user.getLongitude()));
		}
		//设置头像
		if(StringUtils.isNotBlank(user.getPortrait())){
			String portrait = user.getPortrait();
			// The portrait resolves to a storage id only when fid, sn and mime type all parse.
			// With several matching rows, the first row's id is used.
			String fid = OrgStorage.parseFid(portrait);
			String sn = OrgStorage.parseSn(portrait);
			Integer mimeType = OrgStorage.parseMimetype(portrait);
			if(StringUtils.isNotBlank(fid) && StringUtils.isNotBlank(sn) && mimeType != null){
				List<OrgStorage> list = orgStorageDao.list(fid, sn, mimeType);
				if(CollectionUtils.isNotEmpty(list)){
					dto.setStorageId(list.get(0).getId().longValue());
				}
			}
		}
		//设置通讯录
		if(!GenericsUtils.isNullOrEmpty(user.getAddressDetail())) {
			String strJson = user.getAddressDetail();
			try {
				// Address-book JSON that cannot be read is logged, and the dto keeps no address
				// detail.
				TXAddressBookDto txAddressBookDto = JacksonUtil.str2Obj(strJson, TXAddressBookDto.class);
				dto.setAddressDetail(txAddressBookDto);
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
		}
		return dto;
	}
	/**
	 * Throws PermissionException when the consulter is missing, belongs to another org, is
	 * deleted, or already has a positive student id. The other lookups then fill campus, owner,
	 * type, rule flags, masking, avatar and area names.
	 */
	@Override
	public ConsulterResponseDto getConsultUser(Long orgId, Long cascadeId, Long consulterId, Integer showComments)
			throws NonConsultUserException {
		Preconditions.checkNotNull(orgId, "org id can not be null");
		Preconditions.checkNotNull(consulterId, "consult user id can not be null");
		TxConsultUser consultUser = consultUserDao.getById(consulterId);
		if (consultUser == null 
				|| !consultUser.getOrgId().equals(orgId)) {
			throw new PermissionException(CrmErrorCode.CONSULTER_INFO_NO_PERMISSON);
		}
		if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_INFO_NO_PERMISSON);
		}
		if (consultUser.getStudentId()!=null && consultUser.getStudentId()>0) {
			throw new PermissionException(CrmErrorCode.CONSULTER_INFO_IS_STUDENT);
		}
		//兼容consult user中没有student name的情况
		ConsulterResponseDto dto = ConsulterDto.convertToDto(consultUser);
		if (StringUtils.isBlank(dto.getName())) {
			dto.setStudentName("在线留单学生");
		}else {
			dto.setStudentName(dto.getName());
		}

		if (consultUser.getStudentId()!=null && consultUser.getStudentId()>0) {
			setOrigin(consultUser.getStudentId(), dto);
		} else if (consultUser.getConsultSource() == MessageSource.ONLINE_IM.getValue()) { //招生通
			dto.setOrigin(0);
		} else {
			dto.setOrigin(1);
		}
		OrgTagListResopnseDto tagDto = orgStudentTagService.getTags(StudentType.CONSULT_USER.getCode(), consulterId, orgId);
		if (tagDto != null) {
			List<TagInfoDto> tags = tagDto.getTags();
			dto.setTags(tags);
		}
		if (Flag.getBoolean(showComments)) {
			OrgCommentsListReponse commentsDto = orgStudentCommentService.getComments(StudentType.CONSULT_USER.getCode(), consulterId, orgId, (cascadeId==null?null:cascadeId.intValue()), null);
			if (commentsDto != null) {
				dto.setComments(commentsDto.getComments());
			}
		}
		//所对应的校区信息
		if(consultUser.getCampusOrgId() != null && consultUser.getCampusOrgId() != Flag.NULL.getInt()){
			Integer campusOrgId = Integer.parseInt(consultUser.getCampusOrgId()+"");
			OrgAccount orgAccount = orgAccountDao.getAccountById(campusOrgId);
			OrgInfo orgInfo = orgInfoDao.getOrgInfo(campusOrgId);
			CampusDto campusDto = new CampusDto();
			campusDto.setOrgNumber(orgAccount.getNumber());
			campusDto.setShortName(orgInfo.getShortName());
			dto.setCampus(campusDto);
		}
		//设置拥有者
		if(consultUser.getCascadeId()!=null && consultUser.getCascadeId() != Flag.NULL.getInt()){
			OwnerDto ownerDto = new OwnerDto();
			// Cascade id 0 means the org's own account. The owner name is the org's show name. The
			// type is master principal when there is no sub account or its pid is 0, and slave
			// principal otherwise.
			if(consultUser.getCascadeId() == 0){
				OrgSubAccount orgSubAccount = orgSubAccountDao.getByOrgId(orgId.intValue());
				OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
				ownerDto.setName(orgInfo.getShowName());
				ownerDto.setCascadeId(Integer.parseInt(consultUser.getCascadeId() +""));
				if(orgSubAccount == null){
					ownerDto.setUserType(CampusAccountType.MASTER_PRINCIPAL.getCode());
				}else{
					ownerDto.setUserType(orgSubAccount.getPid().equals(0)?CampusAccountType.MASTER_PRINCIPAL .getCode():CampusAccountType.SLAVE_PRINCIPAL.getCode());//pid 0：主校长  其他: 次校长
				}
			}else{
				TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(consultUser.getCascadeId());
				TXCascadeCredential txCascadeCredential  = txCascadeCredentialDao.getById(txCascadeAccount.getCredentialId());
				ownerDto.setName(txCascadeCredential.getName());
				ownerDto.setCascadeId(Integer.parseInt(consultUser.getCascadeId() +""));
				ownerDto.setUserType(txCascadeAccount.getAccountType());
			}
			dto.setOwner(ownerDto);
		}
		dto.setIsInvalid(consultUser.getIsInvalid());
		// Invalid wins over ownership. A Flag.NULL cascade id means the public pool. Otherwise the
		// consulter is MINE when the owner equals the caller's cascade id, which must then be
		// non-null, and SUBORDINATE when it does not.
		if (consultUser.getIsInvalid() == Flag.TRUE.getInt()) {
			dto.setConsulterType(ConsulterOutLineType.INVALID.getValue());		
		} else {
			if(consultUser.getCascadeId() == Flag.NULL.getInt()){
				dto.setConsulterType(ConsulterOutLineType.PUBLISH.getValue());
			} else if (consultUser.getCascadeId() == cascadeId.intValue()) {
				dto.setConsulterType(ConsulterOutLineType.MINE.getValue());
			} else {
				dto.setConsulterType(ConsulterOutLineType.SUBORDINATE.getValue());
			}
		}
		//前端属性的规则
		fillByRule(dto, cascadeId);
		//判断是否可以查看手机号，不能查看变成138****888元
		boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
		if(!isShow){
			dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
			dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
		}
		// 查询出微信头像
		consulterAPIService.batchSetConsultAvatarUrl(Arrays.asList(consultUser));
		dto.setPortrait(consultUser.getPortrait());
		
		// 设置地址信息
		if(null != dto.getAreaId() && dto.getAreaId() > 0L) {
			Map<String,String> areaMap = AreaUtils.getAreaNameByCode(dto.getAreaId());
			log.info("区域信息areaMap {}",areaMap);
			dto.setProvince(areaMap.get("province"));
			dto.setCity(areaMap.get("city"));
			dto.setCounty(areaMap.get("county"));
		}
		
		return dto;
	}
	/**
	 * 咨询用户增加来源渠道origin
	 * @param studentId
	 * @param dto
	 */
	private void setOrigin(Long studentId, ConsulterResponseDto dto) {
		OrgStudent student = orgStudentDao.getById(studentId);
		if (student != null) {
			dto.setOrigin(student.getOrigin());
		}
	}

	/**
	 * Sets the chat, pull and SMS flags on the dto from the org's wechat binding, the caller's
	 * account type and the org rules.
	 */
	private void fillByRule(ConsulterResponseDto dto, Long cascadeId) {
		Long orgId = dto.getOrgId();
		AuthorizationInfo authorizationInfo = authorizationInfoDao.getByOrgId(orgId.intValue());
		OrgWechatOpenIdRecord record = null;
		//判断收费或者免费
		if (authorizationInfo != null && !authorizationInfo.getAuthorizerAppId().equals(WechatProperties.getWechatAppidForFreeVersion())) {
			record = orgWechatOpenIdRecordDao.getBy(authorizationInfo.getAuthorizerAppId(), orgId, dto.getConsulterId(),
					WechatOpenIdEntityType.CONSULT);
		} else {
			record = orgWechatOpenIdRecordDao.getBy(WechatProperties.getWechatAppidForFreeVersion(), orgId,
					dto.getConsulterId(), WechatOpenIdEntityType.CONSULT);
		}
		// Chat is allowed only when the consulter's open id maps to a fan who is still subscribed.
		dto.setChat(BizConf.FALSE);
		if (record != null) {
			Fans fans = fansDao.getByOpenId(record.getOpenId());
			if (fans != null && fans.isSubscribed()) {
				dto.setChat(BizConf.TRUE);
			}
		}
		//公海线索对员工隐藏手机号中间四位并关闭聊天
		if (dto.getConsulterType() == ConsulterOutLineType.PUBLISH.getValue() && cascadeId!=0) {
			TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId);
			if (CampusAccountType.STAFF.getCode().intValue() == txCascadeAccount.getAccountType().intValue()) {
				if (StringUtils.isNotBlank(dto.getMobile())) {//150****8888
					String fmt = "%s****%s";
					dto.setMobile(String.format(fmt, dto.getMobile().substring(0,3),dto.getMobile().substring(7,11)));
				}
				dto.setChat(BizConf.FALSE);
			}
		}
		Integer consulterType = dto.getConsulterType();
		Integer allowToPull = Flag.FALSE.getInt();
		Integer allowToSms = Flag.FALSE.getInt();
		TXCascadeAccount loginer = null;
		// The caller's account is loaded only for a positive cascade id. Null or 0 is treated as
		// the org user, with no account type.
		if(cascadeId != null && cascadeId > 0){
			loginer = txCascadeAccountDao.getById(cascadeId);
		}
		// Pulling is allowed only for public-pool clues and only with the personal clues
		// permission. Staff also need the org's clue allot rule to be 0.
		if (consulterType != null && consulterType != ConsulterOutLineType.PUBLISH.getValue()) {
			allowToPull = Flag.FALSE.getInt(); //非公海线索不能拉取
		} else { //1.公海 可以拉取
			allowToPull = Flag.TRUE.getInt();
			boolean permission = false;
			if (cascadeId != null && cascadeId > 0) {
				permission = txAccountPermissionService.checkPermission(orgId, cascadeId.intValue(),
						DeviceType.APP, TXPermissionConst.PERSONAL_CLUES_MANAGEMENT.getPCode());
			} else { //组织用户
				permission = txAccountPermissionService.checkPermission(orgId, null,
						DeviceType.APP, TXPermissionConst.PERSONAL_CLUES_MANAGEMENT.getPCode());
			}
			//登录人没有个人线索权限
			if (!permission) {
				allowToPull = Flag.FALSE.getInt();
			}
			// 2. 登录人是员工
			else if (loginer != null && CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF) {
				//获取线索分配的规则 0-可以拉取  1-不可以拉取
				TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
				// Assumes every org has a sale clue rule row; a missing row would fail on this
				// call.
				if (txSaleClueRule.getClueAllot() != 0) {
					allowToPull = Flag.FALSE.getInt();
				} 
			}
		}
		dto.setAllowToPull(allowToPull);
		// Public-pool and invalid clues never allow SMS. For other clues, directors and staff lose
		// SMS when the org's student mobile rule is 1.
		if (consulterType != null
				&& (consulterType == ConsulterOutLineType.PUBLISH.getValue()
						|| consulterType == ConsulterOutLineType.INVALID.getValue())) { //公海或无效线索不能发短信
			allowToSms = Flag.FALSE.getInt();
		} else {
			allowToSms = Flag.TRUE.getInt();
			// 登录人是校长或员工时按规则判断
			if (loginer != null
					&& (CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.DIRECTOR
							|| CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF)) {

				TXCommonRule txCommonRule = txCommonRuleService.getByOrgId(orgId.intValue());
				if (txCommonRule.getStudentMobileRule() == 1) { //0-可以查看手机号 1-不可以查看手机号
					allowToSms = Flag.FALSE.getInt();
				}
			}
		}
		dto.setAllowToSms(allowToSms);
	}
	
}
