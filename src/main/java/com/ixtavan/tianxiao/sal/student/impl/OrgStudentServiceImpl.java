/*
 * Manages an organisation's students: it creates, restores, edits, soft-deletes and transfers
 * OrgStudent rows, together with their follow-up comments, tags and the system to-do (backlog)
 * that tracks each student's next remind time. Detail reads build one StudentInfoDto in a fixed
 * order: base info, paid amount and star, class hours, comments with their sound and image storage
 * resolved, tags, head teachers and fan status. Mobiles are masked when the caller's cascade
 * account may not see them. List search builds a StudentQueryParam, narrows it by course and, for
 * restricted roles, by data authority, then queries the search service and falls back to the
 * database if that throws. Writes run in transactions, and the backlog helpers need the student
 * saved first so its id exists.
 */
package com.ixtavan.tianxiao.sal.student.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.AvatarConstants;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.constants.PayStatus;
import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.addressbook.dao.TXAddressBookDao;
import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceInfoDao;
import com.ixtavan.tianxiao.dal.callservice.dao.OrgPushCallInfoDao;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceInfo;
import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.dto.StudentClasHourDocument;
import com.ixtavan.tianxiao.dal.org.dto.StudentClassHourStatusDocument;
import com.ixtavan.tianxiao.dal.org.po.AccountRoleType;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.constant.DownLoadStatus;
import com.ixtavan.tianxiao.dal.roster.constant.MobileStatus;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentTagDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.dto.StudentQueryParam;
import com.ixtavan.tianxiao.dal.solr.enums.OpType;
import com.ixtavan.tianxiao.dal.solr.enums.PCStudentOrderEnum;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.solr.enums.TimeType;
import com.ixtavan.tianxiao.dal.solr.po.StudentClass;
import com.ixtavan.tianxiao.dal.solr.po.StudentClassHour;
import com.ixtavan.tianxiao.dal.solr.po.StudentStatusStatistics;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogDao;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogParticipantDao;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;
import com.ixtavan.tianxiao.dal.user.dao.StudentDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Student;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatOpenIdRecordDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatOpenIdRecord;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.image.AvatarUtil;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherApiService;
import com.ixtavan.tianxiao.sal.common.api.StudentKexiaoStatisticsApiService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStudentStat;
import com.ixtavan.tianxiao.sal.elastic.service.OrgStudentQueryService;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountHelpService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.organization.org.service.impl.RequestSourceDesc;
import com.ixtavan.tianxiao.sal.organization.utils.DataAuthority;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.constant.Biz;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.CreatorDto;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.StudentCustomFieldResponse;
import com.ixtavan.tianxiao.sal.student.dto.request.MobileCheckInfoRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentListRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.BatchAddStudentResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.MobileCheckReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.SignupStudentTypeResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoListReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoReponseDto;
import com.ixtavan.tianxiao.sal.student.enums.SignupStudentType;
import com.ixtavan.tianxiao.sal.student.enums.StarEnum;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.sal.student.util.CommentUtil;
import com.ixtavan.tianxiao.sal.student.util.OrgStudentUtil;
import com.ixtavan.tianxiao.sal.student.util.WechatProperties;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class OrgStudentServiceImpl implements OrgStudentService {

	private static final Logger log = LoggerFactory.getLogger(OrgStudentServiceImpl.class);

	@Autowired
	private OrgStudentDao orgStudentsDao;

	@Autowired
	private StudentDao studentDao;
	@Autowired
	private TxStudentTagDao txStudentTagDao;

	@Autowired
	private TxConsultUserDao txConsultUserDao;

	@Autowired
	private TxStudentCommentDao txStudentCommentDao;

	@Autowired
	private UserDao userDao;

	@Autowired
	private OrgStorageDao orgStorageDao;
	@Autowired
	private StorageDao storageDao;

	@Autowired
	private OrgStudentCourseDao orgStudentCourseDao;

	@Autowired
	private OrgCourseDao orgCourseDao;

	@Autowired
	private OrgAccountDao orgAccountDao;

	@Autowired
	private OrgSignupInfoDao orgSignupInfoDao;

	@Autowired
	private OrgSignupCourseDao orgSignupCourseDao;

	@Autowired
	private CallServiceInfoDao callServiceInfoDao;
	@Autowired
	private FansDao fansDao;

	@Autowired
	private TxBacklogDao txBacklogDao;

	@Autowired
	private OrgPushCallInfoDao orgPushCallInfoDao;

	@Autowired
	private OrgStudentCourseService orgStudentCourseService;

	/**
	 * Optional bean. When it is absent, calls through it throw, and each caller shown here catches
	 * the exception and falls back to the database or keeps partial results.
	 */
	@Autowired(required = false)
	private CrmStudentQuery solrStudentQuery;

	@Autowired
	private TXCascadeCredentialDao txCascadeCredentialDao;

	@Autowired
	private OrgInfoDao orgInfoDao;

	@Autowired
	private TxAccountHelpService txAccountHelpService;

	@Autowired
	private TxCascadeCredentialService txCascadeCredentialService;

	/**
	 * Required bean of the same type as solrStudentQuery. updateSolr pushes the changed student
	 * row through it.
	 */
	@Autowired
	private CrmStudentQuery crmStudentQuery;

	@Autowired
	private OrgWechatOpenIdRecordDao orgWechatOpenIdRecordDao;

	@Autowired
	private AuthorizationInfoDao authorizationInfoDao;

	@Autowired
	private OrgStudentLessonDao orgStudentLessonDao;

	@Autowired
	private ConsulterAPIService apiService;

	@Autowired
	protected ConsultMessageService consultMessageService;

	@Autowired
	private TXStudentCommentAPIService commentAPIService;

	@Autowired
	private AccountApiService accountApiService;

	@Autowired
	private CustomFieldDao customFieldDao;

	@Autowired
	private TXCustomOptionDao txCustomOptionDao;

	@Autowired
	private OrgStudentApiService studentApiService;

	@Autowired
	private TxBacklogParticipantDao txBacklogParticipantDao;

	@Autowired
	private StudentKexiaoStatisticsApiService studentKexiaoStatisticsApiService;

	@Autowired
	private OrgTeacherDao orgTeacherDao;

	@Autowired
	private OrgTeacherLessonDao orgTeacherLessonDao;

	/**
	 * A second injection of the same DAO type as orgStudentCourseDao. The list search and teacher
	 * lookups read student user ids by course through this one.
	 */
	@Autowired
	private OrgStudentCourseDao orgStudentCourse;

	@Autowired
	private OrgCourseTeacherDao courseTeacherDao;

	@Autowired
	private KexiaoApiService kexiaoApiService;

	@Autowired
	private TxAccountPermissionService permissionService;

	@Autowired
	private OrgInfoService orgInfoService;

	@Autowired
	private OrgTeacherApiService orgTeacherApiService;

	@Autowired
	private TXAddressBookDao txAddressBookDao;

	/**
	 * Optional. searchStudentList calls it inside a try block, so if it is missing the search
	 * drops to searchStudentListFromDB.
	 */
	@Autowired(required = false)
	private OrgStudentQueryService studentQueryService;

	/**
	 * Maps an org id to its account number. The cache holds at most 1000 orgs and drops an entry
	 * after a day without reads. The loader throws when no account exists.
	 */
	private LoadingCache<Long, Long> orgInfoCache = CacheBuilder.newBuilder().maximumSize(1000).expireAfterAccess(1, TimeUnit.DAYS).build(new CacheLoader<Long, Long>() {
				@Override
				public Long load(Long orgId) throws Exception {
					// Only the number column is loaded because the cache stores nothing else. A
					// missing account is never cached, because the loader throws instead of
					// returning null.
					OrgAccount byId = orgAccountDao.getById(orgId, "number");
					if (byId != null) {
						return byId.getNumber().longValue();
					}
					// LoadingCache wraps this checked exception in an ExecutionException.
					// setPayMoneyAndTimes turns that into a PARAM_ERROR saying the org does not
					// exist.
					throw new Exception("no account for org " + orgId);
				}
			});

	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public int syncStudent(PageDto pageDto) {
		log.info("############### start======");
		List<OrgStudent> students = orgStudentsDao.getStudentsByPage(pageDto);

		if (students != null) {
			for (OrgStudent student : students) {
				if (student.getMobile() != null && student.getName() != null) {
					List<OrgStudent> stuList = orgStudentsDao.getStudentsByMobileAndName(student.getOrgId(), student.getMobile(), student.getName());
					log.info("############### ====== size=" + stuList.size());
					// A lone match is the student itself, so only groups of two or more are
					// renamed.
					if (stuList != null && stuList.size() > 1) {
						{
							for (int i = 0; i < stuList.size(); i++) {
								OrgStudent orgStudent = stuList.get(i);
								orgStudent.setName(orgStudent.getName() + "(" + (i + 1) + ")");
								log.info("############### ====== name=" + orgStudent.getName());
								orgStudentsDao.saveOrUpdate(orgStudent);
							}
						}
					}

				}

			}
		}

		log.info("############### end======");
		return students.size();
	}

	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public OrgStudentAddresponseDto addStudent(StudentInfoDto studentInfoDto, List<CommentInfoDto> commentDtos, List<TagInfoDto> tagDtos, Long orgId)
			throws BussinessException {
		// Validation and normalisation come first, then the user id is resolved. After that the
		// code either revives a soft-deleted row for that user or inserts a new one. Each path
		// finishes by linking comments, tags and the backlog, either to the new student or to the
		// consult user being converted.
		log.debug("add student studentInfo={}, orgId={}", studentInfoDto, orgId);
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		if (StringUtils.isBlank(studentInfoDto.getMobile()) || StringUtils.isBlank(studentInfoDto.getName())) {
			log.warn("add student error: mobile or name is null!");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}
		// 去掉手机号中的-
		String mobile = studentInfoDto.getMobile();
		// Dashes are stripped before validation so that a mobile such as 138-0000-0000 validates
		// and is stored as digits only. The same is done for the parent mobile below.
		mobile = mobile.replaceAll("-", "");
		studentInfoDto.setMobile(mobile);
		if (StringUtils.isNoneBlank(studentInfoDto.getParentMobile())) {
			String parentMobile = studentInfoDto.getParentMobile();
			parentMobile = parentMobile.replaceAll("-", "");
			studentInfoDto.setParentMobile(parentMobile);
		}
		if (!ParamValidateUtils.validateMobile(studentInfoDto.getMobile()))
			throw new BussinessException(StudentErrorCode.MOBILE_WRONG);
		// Runs the remind-time and birthday bounds and the duplicate mobile and name checks before
		// anything is read or written.
		saveBefore(studentInfoDto, orgId);
		// When no WeChat id is given, the first non-blank one found on another student with the
		// same mobile in this org is reused. This keeps siblings who share a parent's phone on the
		// same open id.
		if (StringUtils.isBlank(studentInfoDto.getWeixin())) {
			List<OrgStudent> orgStudents = orgStudentsDao.getStudentByMobileAndOrgId(orgId, studentInfoDto.getMobile(), Integer.valueOf(100));
			if (orgStudents != null) {
				for (OrgStudent orgStudent : orgStudents) {
					if (StringUtils.isNotBlank(orgStudent.getWeixin())) {
						studentInfoDto.setWeixin(orgStudent.getWeixin());
						break;
					}
				}
			}
		}
		OrgStudentAddresponseDto response = new OrgStudentAddresponseDto();
		// 获取userid
		Long userId = null;
		Long userNumber = null;
		// A positive student number selects an existing platform user. Otherwise, or if no user
		// has that number, OrgStudentUtil supplies a new user id and number derived from the name.
		if (null != studentInfoDto.getStudentNumber() && studentInfoDto.getStudentNumber() > 0) {
			User user = userDao.getByNumber(studentInfoDto.getStudentNumber(), "id", "number");
			if (null != user) {
				userId = user.getId();
				userNumber = user.getNumber();
			}
		}
		if (null == userId) {
			Map<String, Long> userInfoMap = OrgStudentUtil.getUserIdAndNumber(studentInfoDto.getName());
			userId = userInfoMap.get("id");
			userNumber = userInfoMap.get("number");
		}

		response.setUserId(userId);
		response.setUserNumber(userNumber);
		// The org and user pair identifies at most one OrgStudent here. An active row rejects the
		// add, while a deleted row is revived below instead of inserted.
		OrgStudent student = orgStudentsDao.getStudent(orgId, userId, null);
		if (student != null && student.getDelStatus().intValue() == DeleteStatus.NORMAL.getValue()) {
			// 原数据没删除，不能重新添加
			throw new BussinessException(StudentErrorCode.MOBILE_REGISTERED);
		}

		// Converting a consult user requires that it exists and belongs to the same org. Otherwise
		// its comments, tags and backlog could be moved across orgs.
		if (studentInfoDto.getConsultUserId() != null) {
			log.info("add orgStudent from consult_user");
			TxConsultUser consultUser = txConsultUserDao.getById(studentInfoDto.getConsultUserId(), "orgId");
			if (consultUser == null || !orgId.equals(consultUser.getOrgId())) {
				throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
			}
		}

		// Revive path: the existing row id is reused, its fields are overwritten from the dto, and
		// createTime is reset so the student reads as newly added.
		if (student != null && student.getDelStatus().intValue() == DeleteStatus.DELETED.getValue()) {
			// 原数据做了删除，需要恢复
			student.setDelStatus(DeleteStatus.NORMAL.getValue());
			response.setStudentId(student.getId());
			studentDto2Po(studentInfoDto, student, orgId, userId);
			student.setCreateTime(new Date());
			orgStudentsDao.updateWithDefaultVal(student);
			// Without a consult user, the passed comments and tags are saved and a fresh backlog
			// is created. With one, the passed lists are not saved. Instead, the consult user's
			// existing comments and tags are re-pointed to this user id and its backlog is moved
			// onto the student.
			if (studentInfoDto.getConsultUserId() == null) { // 非咨询转客户
				saveCommentsAndTags(studentInfoDto, commentDtos, tagDtos, orgId, student);
				addSysBacklog(orgId, student, null);
			} else {
				txStudentCommentDao.updateComment(studentInfoDto.getConsultUserId(), userId);//更新对跟进内容的用户id
				txStudentTagDao.updateTag(studentInfoDto.getConsultUserId(), userId);//更新对分类内容的用户id
				updateSysBacklog(orgId, student, studentInfoDto.getConsultUserId());
			}
			return response;
		}

		student = new OrgStudent();
		studentDto2Po(studentInfoDto, student, orgId, userId);
		// studentDto2Po copies addCascadeId only when the dto has one, so a new row gets 0 here
		// when no adding account is given.
		student.setAddCascadeId(studentInfoDto.getAddCascadeId() == null ? 0 : studentInfoDto.getAddCascadeId());
		// The save must come before saveCommentsAndTags and the backlog calls, because both read
		// student.getId().
		orgStudentsDao.save(student, false);
		saveCommentsAndTags(studentInfoDto, commentDtos, tagDtos, orgId, student);
		if (studentInfoDto.getConsultUserId() != null) {
			txStudentCommentDao.updateComment(studentInfoDto.getConsultUserId(), userId);//更新对跟进内容的用户id
			txStudentTagDao.updateTag(studentInfoDto.getConsultUserId(), userId);//更新对分类内容的用户id
			updateSysBacklog(orgId, student, studentInfoDto.getConsultUserId());
		} else {
			addSysBacklog(orgId, student, null);
		}
		log.info("addStudent success!");
		response.setStudentId(student.getId());
		return response;
	}

	/**
	 * 添加学员会忽略已存在的手机号
	 * 
	 */
	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public OrgStudentAddresponseDto addStudentIgnoreExistMobile(StudentInfoDto studentInfoDto, List<CommentInfoDto> commentDtos, List<TagInfoDto> tagDtos, Long orgId)
			throws BussinessException {
		log.debug("add student studentInfo={}, orgId={}", studentInfoDto, orgId);
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		if (StringUtils.isBlank(studentInfoDto.getMobile()) || StringUtils.isBlank(studentInfoDto.getName())) {
			log.warn("add student error: mobile or name is null!");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}

		if (!ParamValidateUtils.validateMobile(studentInfoDto.getMobile())) {
			throw new BussinessException(StudentErrorCode.MOBILE_WRONG);
		}
		if (StringUtils.isBlank(studentInfoDto.getWeixin())) {
			List<OrgStudent> orgStudents = orgStudentsDao.getStudentByMobileAndOrgId(orgId, studentInfoDto.getMobile(), Integer.valueOf(100));
			if (orgStudents != null) {
				for (OrgStudent orgStudent : orgStudents) {
					if (StringUtils.isNotBlank(orgStudent.getWeixin())) {
						studentInfoDto.setWeixin(orgStudent.getWeixin());
						break;
					}
				}
			}
		}
		OrgStudentAddresponseDto response = new OrgStudentAddresponseDto();
		// 获取userid
		Long userId = null;
		Long userNumber = null;
		if (null != studentInfoDto.getStudentNumber() && studentInfoDto.getStudentNumber() > 0) {
			User user = userDao.getByNumber(studentInfoDto.getStudentNumber(), "id", "number");
			if (null != user) {
				userId = user.getId();
				userNumber = user.getNumber();
			}
		}
		if (null == userId) {
			Map<String, Long> userInfoMap = OrgStudentUtil.getUserIdAndNumber(studentInfoDto.getName());
			userId = userInfoMap.get("id");
			userNumber = userInfoMap.get("number");
		}

		response.setUserId(userId);
		response.setUserNumber(userNumber);
		OrgStudent student = orgStudentsDao.getStudent(orgId, userId, null);
		if (student != null && student.getDelStatus().intValue() == DeleteStatus.NORMAL.getValue()) {
			// 原数据没删除，不能重新添加
			throw new BussinessException(StudentErrorCode.MOBILE_REGISTERED);
		}

		if (studentInfoDto.getConsultUserId() != null) {
			log.info("add orgStudent from consult_user");
			TxConsultUser consultUser = txConsultUserDao.getById(studentInfoDto.getConsultUserId(), "orgId");
			if (consultUser == null || !orgId.equals(consultUser.getOrgId())) {
				throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
			}
		}

		if (student != null && student.getDelStatus().intValue() == DeleteStatus.DELETED.getValue()) {
			// 原数据做了删除，需要恢复
			student.setDelStatus(DeleteStatus.NORMAL.getValue());
			response.setStudentId(student.getId());
			studentDto2Po(studentInfoDto, student, orgId, userId);
			student.setCreateTime(new Date());
			// The revive path here writes with update(student, false), whereas addStudent uses
			// updateWithDefaultVal.
			orgStudentsDao.update(student, false);
			if (studentInfoDto.getConsultUserId() == null) { // 非咨询转客户
				saveCommentsAndTags(studentInfoDto, commentDtos, tagDtos, orgId, student);
				addSysBacklog(orgId, student, null);
			} else {
				txStudentCommentDao.updateComment(studentInfoDto.getConsultUserId(), userId);//更新对跟进内容的用户id
				txStudentTagDao.updateTag(studentInfoDto.getConsultUserId(), userId);//更新对分类内容的用户id
				updateSysBacklog(orgId, student, studentInfoDto.getConsultUserId());
			}
			return response;
		}

		// Create and update times are set explicitly before the first save.
		Date now = new Date();
		student = new OrgStudent();
		student.setCreateTime(now);
		student.setUpdateTime(now);
		log.info("%%%%%%%@@  studentInfoDto:{}", studentInfoDto);
		student.setAddCascadeId(studentInfoDto.getAddCascadeId() == null ? 0 : studentInfoDto.getAddCascadeId());
		studentDto2Po(studentInfoDto, student, orgId, userId);
		log.info("%%%%%%%@@  student:{}", student);
		orgStudentsDao.save(student, false);
		saveCommentsAndTags(studentInfoDto, commentDtos, tagDtos, orgId, student);
		if (studentInfoDto.getConsultUserId() != null) {
			txStudentCommentDao.updateComment(studentInfoDto.getConsultUserId(), userId);//更新对跟进内容的用户id
			txStudentTagDao.updateTag(studentInfoDto.getConsultUserId(), userId);//更新对分类内容的用户id
			updateSysBacklog(orgId, student, studentInfoDto.getConsultUserId());
		} else {
			addSysBacklog(orgId, student, null);
		}
		log.info("addStudent success!");
		response.setStudentId(student.getId());
		return response;
	}

	/**
	 * Shared by addStudent and modStudent. It throws PARAM_ERROR for a next remind time beyond
	 * TianXiaoConstant.MAX_TIMESTAMP_CALEN or a birthday in the future. It then runs duplicate
	 * checks unless the caller has already confirmed.
	 */
	private void saveBefore(StudentInfoDto studentInfoDto, Long orgId) throws BussinessException {
		log.debug("saveBefore.studentInfoDto:{}", studentInfoDto);
		// 下次提醒时间不能超过2037-1-1
		if (studentInfoDto.getNextRemindTime() != null && studentInfoDto.getNextRemindTime() > TianXiaoConstant.MAX_TIMESTAMP_CALEN.getTime().getTime()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "下次提醒时间超过最大范围(2037-1-1)了");
		}

		if (studentInfoDto.getBirthday() != null && studentInfoDto.getBirthday() > System.currentTimeMillis()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "未来的您还未出生吧");
		}

		// A non-null confirm that is not BizConf.FALSE means the user accepted the duplicate
		// warning, so the name and mobile checks are skipped. A null confirm still runs them.
		if (studentInfoDto.getConfirm() != null && studentInfoDto.getConfirm().intValue() != BizConf.FALSE.intValue()) {
			return;
		}
		OrgStudent student = null;
		// Edit path: the student must exist, belong to orgId and not be deleted, or
		// STUDENT_NOT_EXIST is thrown.
		if (studentInfoDto.getStudentId() != null && studentInfoDto.getStudentId() > 0) {
			student = orgStudentsDao.getById(studentInfoDto.getStudentId());
			if (student == null || student.getOrgId().longValue() != orgId || student.getDelStatus().intValue() != DeleteStatus.NORMAL.getValue())
				throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
			String mobile = student.getMobile();
			String name = student.getName();
			String paramMobile = studentInfoDto.getMobile();
			String paramName = studentInfoDto.getName();
			// A mobile containing **** is the masked value sent back by the client. It is replaced
			// by the stored mobile so that an unchanged masked field compares as unchanged.
			if (paramMobile.contains("****")) {
				paramMobile = mobile;
			}
			// 编辑状态下如果家长手机号为****,则还原为原始手机号
			String requestParentMobile = studentInfoDto.getParentMobile();
			String oldParentMobile = student.getParentMobile();
			if (GenericsUtils.notNullAndEmpty(requestParentMobile) && requestParentMobile.contains("****")) {
				studentInfoDto.setParentMobile(oldParentMobile);
			}

			// Unchanged name and mobile need no duplicate check. For example, stored Li with
			// mobile M and a request of Li with a masked M returns here.
			if (mobile.equals(paramMobile) && name.equals(paramName)) {
				return;
			}
			// Only the name changed, so only the mobile plus new name pair can collide. Another
			// student with the same mobile but a different name is allowed.
			if (mobile.equals(paramMobile) && !name.equals(paramName)) {
				procSameMobileAndName(orgId, paramMobile, paramName);
			} else {
				// The mobile changed. A masked request mobile would have equalled the stored one,
				// so here studentInfoDto.getMobile() equals paramMobile. Both the pair check and
				// the mobile-only check run.
				procSameMobileAndName(orgId, studentInfoDto.getMobile(), studentInfoDto.getName());
				procSameMobile(orgId, paramMobile);
			}
		} else {
			// 需验证
			procSameMobileAndName(orgId, studentInfoDto.getMobile(), studentInfoDto.getName());
			procSameMobile(orgId, studentInfoDto.getMobile());
		}
	}

	/**
	 * Throws STUDENT_HAS_EXISTS when the org already has a student with this exact mobile and
	 * name.
	 */
	private void procSameMobileAndName(Long orgId, String mobile, String name) {
		OrgStudent student = orgStudentsDao.getStudentByMobileAndName(orgId, mobile, name);
		if (student != null) {
			throw new BussinessException(CrmErrorCode.STUDENT_HAS_EXISTS);
		}

	}

	/**
	 * Throws CUSTOM_HAS_EXISTS when any student in the org has this mobile, whatever the name. It
	 * uses the two-argument DAO lookup, which returns a single row.
	 */
	private void procSameMobile(Long orgId, String mobile) {
		OrgStudent student = orgStudentsDao.getStudentByMobileAndOrgId(orgId, mobile);
		if (student != null) {
			throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS);
		}
	}

	/**
	 * Writes the comments and tags passed on create. The student must already be saved, since both
	 * are linked through its org and user ids.
	 */
	private void saveCommentsAndTags(StudentInfoDto studentInfoDto, List<CommentInfoDto> commentDtos, List<TagInfoDto> tagDtos, Long orgId, OrgStudent student) {
		List<TxStudentComment> comments = Lists.newArrayList();
		List<TxStudentTag> tags = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(commentDtos)) {
			for (CommentInfoDto commentInfoDto : commentDtos) {
				TxStudentComment comment = new TxStudentComment();
				// While converting a consult user, new comments also carry the consult user id so
				// they stay visible on that record.
				if (studentInfoDto.getConsultUserId() != null) {
					comment.setConsultUserId(studentInfoDto.getConsultUserId());
				}
				commentDto2Po(commentInfoDto, comment, student.getId(), StudentType.ORG_STUDENTS.getCode(), student);
				comments.add(comment);
			}

			// All comments are written in one batch after the loop, so a bad dto later in the list
			// stops the batch before any comment is saved.
			txStudentCommentDao.saveAll(comments);

			log.info("add comments success!");
		}

		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(tagDtos)) {
			// The tag count and the 15-character content limit are checked per dto before the
			// batch save. Exceeding either throws and rolls back the enclosing transaction.
			if (tagDtos.size() > Biz.MAX_TAGS) {
				throw new BussinessException(StudentErrorCode.MAX_TAGS);
			}
			for (TagInfoDto tagDto : tagDtos) {
				String content = tagDto.getContent();
				if (content.length() > 15) {
					throw new BussinessException(StudentErrorCode.MAX_TAG_CONTENT_LENGTH);
				}
				TxStudentTag tag = new TxStudentTag();
				if (StringUtils.isNotBlank(content)) {
					tagDto2Po(tagDto, tag, student.getId(), StudentType.ORG_STUDENTS.getCode(), student);
				}
				tags.add(tag);
			}
			// Only the listed columns are written, so other TxStudentTag fields keep their
			// database defaults.
			txStudentTagDao.saveAll(tags, "consultUserId", "userId", "orgId", "content");
			log.info("add tags success!");
		}
	}

	/**
	 * Copies a request dto onto an entity for both insert and edit. Fields absent from the dto are
	 * written as null, except for the mobile, source and addCascadeId, which are kept when not
	 * given.
	 */
	private void studentDto2Po(StudentInfoDto dto, OrgStudent po, Long orgId, Long userId) {
		// A masked or blank mobile leaves the stored mobile and showMobile untouched. A real
		// mobile must pass validation and sets both fields.
		if ((StringUtils.isNotBlank(dto.getMobile()) && !dto.getMobile().contains("****"))) {
			if (!ParamValidateUtils.validateMobile(dto.getMobile())) {
				throw new BussinessException(StudentErrorCode.MOBILE_WRONG);
			}

			po.setShowMobile(dto.getMobile());
			po.setMobile(dto.getMobile());
		}
		String mail = dto.getMail();
		// Mail longer than 96 characters is rejected with TOO_LONG_MAIL before any field is
		// copied.
		if (GenericsUtils.notNullAndEmpty(mail) && mail.length() > 96) {
			throw new BussinessException(StudentErrorCode.TOO_LONG_MAIL);
		}
		po.setAddress(dto.getAddress());
		// A timestamp of 0 or below, or a missing one, clears the birthday. The next remind time
		// is handled the same way, which is how callers remove a reminder.
		if (dto.getBirthday() != null && dto.getBirthday() > 0) {
			po.setBirthday(new Date(dto.getBirthday()));
		} else {
			po.setBirthday(null);
		}
		po.setDegreeClass(dto.getDegreeClass());
		po.setFatherOccupation(dto.getFatherOccupation());
		po.setMail(dto.getMail());
		po.setMatherOccupation(dto.getMatherOccupation());
		po.setName(dto.getName());
		// The nick name always mirrors the name, so the nick name fallbacks used elsewhere only
		// matter for rows written by other code.
		po.setNickName(dto.getName());
		if (dto.getNextRemindTime() != null && dto.getNextRemindTime() > 0) {
			po.setNextRemindTime(new Date(dto.getNextRemindTime()));
		} else {
			po.setNextRemindTime(null);
		}
		po.setOrgId(orgId);
		po.setParentName(dto.getParentName());
		po.setParentMobile(dto.getParentMobile());
		po.setQq(dto.getQq());
		if (null != dto.getSource()) {
			po.setSource(dto.getSource());
		}
		// Origin is set only on insert, when id is null or 0: it is 0 for the ONLINE_IM source and
		// 1 otherwise. Edits keep the original origin.
		if (po.getId() == null || po.getId() == 0) { // 新增的时候才需要初始化，编辑的时候不需要动origin
			if (po.getSource() != null && po.getSource() == MessageSource.ONLINE_IM.getValue()) {
				po.setOrigin(0);
			} else {
				po.setOrigin(1);
			}
		}
		po.setRemark(dto.getRemark());
		po.setGender(dto.getGender());
		po.setUserId(userId);
		po.setWeixin(dto.getWeixin());
		po.setSchool(dto.getSchool());
		po.setBranchId(dto.getBranchId());
		po.setRelationship(dto.getRelationship());
		po.setAvatar(dto.getStorageId());
		po.setAreaId(dto.getAreaId());
		if (dto.getAddressDetail() == null) {
			po.setLatitude(dto.getLatitude());
			po.setLongitude(dto.getLongitude());
			po.setAddress(dto.getAddress());
		} else {
			try {
				TXAddressBookDto txAddressBookDto = dto.getAddressDetail();
				po.setAddress(txAddressBookDto.getName() + " " + txAddressBookDto.getUnit());
				po.setLatitude(Double.parseDouble(txAddressBookDto.getLatitude()));
				po.setLongitude(Double.parseDouble(txAddressBookDto.getLongitude()));
				String addressDetail = JacksonUtil.obj2Str(txAddressBookDto);
				po.setAddressDetail(addressDetail);
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}

		// Copied only when present, so an edit request without addCascadeId keeps the account that
		// originally added the student.
		if (dto.getAddCascadeId() != null) {
			po.setAddCascadeId(dto.getAddCascadeId());
		}

		po.setCustomSearchValue(dto.getCustomSearchValue());
	}

	/**
	 * Records a system comment for a name change and for a mobile change. It must run before
	 * studentDto2Po overwrites po, because the old values are read from po.
	 */
	private void checkAndCreateComment(StudentInfoDto dto, OrgStudent po) {
		String sourceName = po.getName();
		String sourceMobile = po.getMobile();

		String destName = dto.getName();
		String destMobile = dto.getMobile();

		List<TxStudentComment> comments = Lists.newArrayList();
		if (destName != null && !destName.equals(sourceName)) {
			StringBuffer content = new StringBuffer();
			content.append(" ").append("将姓名").append("【").append(sourceName).append("】").append("修改为").append("【").append(destName).append("】");
			comments.add(generateComment(po.getOrgId(), content.toString(), po.getUserId()));
		}
		log.info("destMobile param:{}, sourceMobile param:{}", destMobile, sourceMobile);
		boolean isdozenMobile = false;
		String dozen = "****";
		// A masked request mobile means no change was made, so no mobile comment is written.
		if (destMobile.contains(dozen)) {
			isdozenMobile = true;
		}
		if (!isdozenMobile && destMobile != null && !destMobile.equals(sourceMobile)) {
			StringBuffer content = new StringBuffer();
			content.append(" ").append("将手机号").append("【").append(sourceMobile).append("】").append("修改为").append("【").append(destMobile).append("】");
			comments.add(generateComment(po.getOrgId(), content.toString(), po.getUserId()));
		}
		if (!comments.isEmpty()) {
			txStudentCommentDao.saveAll(comments);
		}
	}

	/**
	 * Builds a system-flagged comment with origin 0 for the given user. The caller saves it.
	 */
	private TxStudentComment generateComment(long orgId, String content, long userId) {
		TxStudentComment comment = new TxStudentComment();
		comment.setContent(content);
		comment.setCreateTime(new Date());
		comment.setIsSystem(BizConf.TRUE);
		comment.setOrgId(orgId);
		comment.setOrigin(0);
		comment.setUserId(userId);
		return comment;
	}

	/**
	 * Comments typed in directly have no pending download, so the status is set to FINISH and
	 * soundId is treated as a storage id when read back.
	 */
	private void commentDto2Po(CommentInfoDto dto, TxStudentComment po, Long studentId, Integer type, OrgStudent student) {
		if (type == StudentType.ORG_STUDENTS.getCode()) {
			po.setOrgId(student.getOrgId());
			po.setUserId(student.getUserId());
		}
		po.setSeconds(dto.getSeconds());
		po.setDownStatus(DownLoadStatus.FINISH.getCode());
		po.setSoundId(dto.getSoundId());
		po.setStorageIds(dto.getStorageIds());
		po.setContent(dto.getContent());
	}

	/**
	 * Org students are keyed by org and user. Any other type stores the given id as consultUserId
	 * instead.
	 */
	private void tagDto2Po(TagInfoDto dto, TxStudentTag po, Long studentId, Integer type, OrgStudent student) {
		if (type == StudentType.ORG_STUDENTS.getCode()) {
			po.setOrgId(student.getOrgId());
			po.setUserId(student.getUserId());
		} else {
			po.setConsultUserId(studentId);
		}
		po.setContent(dto.getContent());
	}

	/**
	 * Fills the detail dto from the entity. setStudentBaseInfo later replaces avatarUrl and may
	 * mask the mobiles set here.
	 */
	private void studentPo2Dto(OrgStudent po, StudentInfoDto dto, Long orgNumber) {

		dto.setOrigin(po.getOrigin());
		dto.setStudentId(po.getId());
		dto.setAddress(po.getAddress());

		try {
			// The address detail is stored as JSON. A parse failure only prints the stack trace
			// and leaves addressDetail unset.
			TXAddressBookDto addressDetail = JacksonUtil.str2Obj(po.getAddressDetail(), TXAddressBookDto.class);
			dto.setAddressDetail(addressDetail);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (po.getBirthday() != null) {
			dto.setBirthday(po.getBirthday().getTime());
		}
		dto.setDegreeClass(po.getDegreeClass());
		dto.setFatherOccupation(po.getFatherOccupation());
		dto.setMail(po.getMail());
		dto.setMatherOccupation(po.getMatherOccupation());
		dto.setMobile(po.getMobile());
		dto.setName(po.getName());
		// Display name fallback: the name if it is not blank, then the nick name, then the masked
		// mobile.
		if (StringUtils.isBlank(po.getName())) {
			if (StringUtils.isNotEmpty(po.getNickName())) {
				dto.setName(po.getNickName());
			} else {
				dto.setName(MaskUtil.maskMobile(po.getMobile()));
			}
		}

		if (po.getNextRemindTime() != null) {
			dto.setNextRemindTime(po.getNextRemindTime().getTime());
		}
		dto.setParentMobile(po.getParentMobile());
		dto.setParentName(po.getParentName());
		dto.setGender(po.getGender());
		dto.setBranchId(po.getBranchId());
		dto.setRelationship(po.getRelationship());
		dto.setQq(po.getQq());
		dto.setSchool(po.getSchool());
		dto.setSource(po.getSource());
		dto.setLatitude(po.getLatitude());
		dto.setLongitude(po.getLongitude());
		dto.setAreaId(po.getAreaId());
		dto.setWeixin(po.getWeixin());

		// The avatar id points into org storage. The URL is built from the storage fid, sn and
		// mime type, and a missing storage row leaves both fields unset.
		if (po.getAvatar() != null) {
			OrgStorage storage = orgStorageDao.getById(po.getAvatar().intValue());
			if (storage != null) {
				dto.setStorageId(storage.getId().longValue());
				String url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
				dto.setAvatarUrl(url);
			}
		}

		if (po.getAddCascadeId() != null) {
			dto.setAddCascadeId(po.getAddCascadeId());
		}

	}

	@SuppressWarnings("unused")
	private String getWeixinOpenId(Long consultId) {
		String weixinOpenId = "";
		if (consultId != null && consultId > 0) {
			TxConsultUser consulter = txConsultUserDao.getById(consultId);
			if (consulter != null) {
				weixinOpenId = consulter.getWeixinOpenId();
			}
		}
		return weixinOpenId;
	}

	@Override
	public void setPayMoneyAndTimes(Long userId, Long orgNumber, Long orgId, StudentInfoDto dto) {
		if (dto == null) {
			dto = new StudentInfoDto();
		}
		if (dto.getUserId() != null) {
			userId = dto.getUserId();
		}
		if (userId == null && dto != null && dto.getStudentId() != null) {
			userId = getUserId(dto.getStudentId());
			dto.setUserId(userId);
		}

		// With no org number given, it is read through orgInfoCache, so repeated detail views of
		// the same org hit the account table once per cache lifetime.
		if (orgNumber == null) {

			try {
				orgNumber = orgInfoCache.get(orgId);
			} catch (ExecutionException e) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, orgId + "对应的机构不存在!");
			}

		}

		// Only purchases with status PayStatus.SUCESS count. Both totalPrices and studentPayPrice
		// are added for each one, with null treated as 0, and the sum is in cents.
		List<OrgSignupInfo> signupPurchase = orgSignupInfoDao.getPurchases(userId, orgNumber, null, Integer.valueOf(PayStatus.SUCESS.getCode()),
				"totalPrices", "studentPayPrice", "signupPurchaseId");
		// 加上报读的钱 和 学员实际支付的钱
		Set<Long> purchaseIds = Sets.newHashSet();
		double payMoney = 0.0;
		long parMoneyTotal = 0;
		log.info("OrgStudentServiceImpl:getPayMoneyAndTimes--------signupPurchase{}", signupPurchase);
		for (OrgSignupInfo orgSignupInfo : signupPurchase) {
			Long totalPrice = orgSignupInfo.getTotalPrices();
			Long studentPayPrice = orgSignupInfo.getStudentPayPrice();
			if (totalPrice == null) {
				totalPrice = 0L;
			}
			if (studentPayPrice == null) {
				studentPayPrice = 0L;
			}
			parMoneyTotal = parMoneyTotal + totalPrice + studentPayPrice;
		}
		log.info("parMoneyTotal is:{} ", parMoneyTotal);
		// 由分转换成元
		payMoney = countPayMoney(parMoneyTotal);
		log.info("OrgStudentServiceImpl:getPayMoneyAndTimes---------purchaseIds{}", purchaseIds);
		dto.setStar(StarEnum.getStarByPrice(payMoney).getCode());
		dto.setPayMoney(payMoney);
		log.info("studentId ={}, payMoney={}", orgId, payMoney);

	}

	/**
	 * Prints countPayMoney for a sample total: 200004999 cents gives 2000049.99.
	 */
	public static void main(String[] args) {
		double payMoney = 0.0;
		payMoney = countPayMoney(200004999L);
		System.out.println(payMoney);
	}

	/**
	 * Divides by 100 to two places with HALF_UP. Because the input is a whole number of cents, the
	 * quotient is exact at two places and the rounding never changes the digits.
	 */
	public static double countPayMoney(Long parMoneyTotal) {
		BigDecimal b1 = new BigDecimal(parMoneyTotal);
		BigDecimal b2 = new BigDecimal(100);
		return b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Deprecated
	@Override
	public void setClassHour(Long userId, Long orgId, StudentInfoDto dto) {
		if (dto == null) {
			dto = new StudentInfoDto();
		}
		if (dto.getUserId() != null) {
			userId = dto.getUserId();
		}
		if (userId == null && dto != null && dto.getStudentId() != null) {
			userId = getUserId(dto.getStudentId());
			dto.setUserId(userId);
		}
		List<OrgStudentCourse> courseList = orgStudentCourseDao.getOrgCourseIds(orgId, userId, null, null);
		int finishCount = 0;
		int leftCount = 0;
		int totalCount = 0;
		try {
			List<StudentClassHour> list = solrStudentQuery.queryStudentClassHourList(userId, orgId);
			Map<Long, StudentClassHour> classHourMap = com.ixtavan.commons.lang.utils.collection.CollectionUtils.extractMap(list,
					new com.ixtavan.commons.lang.utils.collection.CollectionUtils.Extracter<Long, StudentClassHour>() {
				@Override
				public Long extract(StudentClassHour classHour) {
					return classHour.getCourseId();
				}
			});

			for (OrgStudentCourse course : courseList) {
				StudentClassHour classHour = classHourMap.get(course.getCourseId());
				int tmp = 0;
				// For a normal course, the total is the larger of left plus finished and the
				// enrolled lesson count. For example, 4 left, 6 finished and 12 enrolled add 12 to
				// the total and 6 to finished.
				if (course.getStatus() == StudentCourseStatus.NORMAL.getCode()) {
					if (classHour != null) {
						log.info("[ClassHour] classHour={},courseId={}", classHour, classHour.getCourseId());
						leftCount += classHour.getLeftCount();
						finishCount += classHour.getFinishCount();
						tmp = classHour.getLeftCount() + classHour.getFinishCount();
					}
					// 取课时记录与报名课次中的较大值
					tmp = Math.max(tmp, course.getLessonCount());
					log.info("[ClassHour] classHour={},tmp={}", classHour, tmp);
					// 如果正常的话，则剩余课时参考solr,总课时其实也是剩余+已上
					totalCount += tmp;
				} else {
					// 已结课等状态，则剩余是0，第二剩余+已上是不对的(会误导客户），视情况而定
					if (classHour != null) {
						log.info("[ClassHour] classHour={},courseId={}", classHour, classHour.getCourseId());
						finishCount += classHour.getFinishCount();
						totalCount += classHour.getFinishCount();
					}
				}
			}
		} catch (Exception e) {
			log.error("[Solr] Query exception", e);
		}
		dto.setTotalClassTime(totalCount);
		dto.setFinishClassTime(finishCount);
	}

	/**
	 * Throws PARAM_ERROR if either the OrgStudent or its platform User is missing. It returns the
	 * user id stored on the OrgStudent.
	 */
	private Long getUserId(Long studentId) {
		OrgStudent orgStudent = orgStudentsDao.getById(studentId, "userId");
		if (orgStudent == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, String.format("id%s对应的学员不存在!", studentId));
		}
		User user = userDao.getById(orgStudent.getUserId());
		if (user == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, String.format("id%s对应的用户不存在!", studentId));
		}
		return orgStudent.getUserId();
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delStudent(StudentCommenRequestDto studentCommenRequestDto, Long orgId) {
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		if (studentCommenRequestDto.getStudentId() == null) {
			log.warn("mod student error: studentId is null!");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}
		OrgStudent orgStudent = orgStudentsDao.getById(studentCommenRequestDto.getStudentId());
		if (orgStudent != null && orgStudent.getDelStatus() != DeleteStatus.DELETED.getValue() && orgStudent.getOrgId().longValue() == orgId.longValue()) {
			studentCommenRequestDto.setUserId(orgStudent.getUserId());
			List<TxConsultUser> consultUserList = txConsultUserDao.lookByStudentId(orgId, studentCommenRequestDto.getStudentId());
			log.info("OrgStudentServiceImpl:delStudent--------consultUserList={}", consultUserList);
			// Backlogs are settled before the consult users are unlinked, because delSysBacklog
			// matches the backlog's student id against this student. Only the first linked consult
			// user is passed in.
			if (null != consultUserList && !consultUserList.isEmpty()) {
				delSysBacklog(orgId, orgStudent, consultUserList.get(0));
				for (TxConsultUser consulterUser : consultUserList) {
					// Unlinks each consult user from the student and clears its isConsulter flag
					// so it stands alone as a lead again.
					consulterUser.setStudentId(0L);
					consulterUser.setIsConsulter(0);
					txConsultUserDao.update(consulterUser, "studentId", "isConsulter");
				}
			} else {
				delSysBacklog(orgId, orgStudent, null);
			}

			orgStudent.setDelStatus(DeleteStatus.DELETED.getValue());

			TxStudentComment comment = new TxStudentComment();
			comment.setContent("机构删除学员");
			comment.setUserId(orgStudent.getUserId());
			comment.setOrgId(orgStudent.getOrgId());
			comment.setIsSystem(AddType.SYSTEM.getCode());

			// Records the deletion as a system comment in the student's history.
			txStudentCommentDao.save(comment);

			txStudentTagDao.delTags(orgStudent.getUserId(), orgId);
			// Only delStatus is written. The row and its user id stay, which is what lets
			// addStudent revive it later.
			orgStudentsDao.update(orgStudent, "delStatus");
			// The search index is refreshed last, after the database change. Index failures are
			// swallowed in updateSolr.
			updateSolr(orgStudent);
		} else {
			throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void modStudent(StudentInfoDto studentInfoDto, List<CommentInfoDto> commentDtos, List<TagInfoDto> tagDtos, Long orgId) {
		// 下次提醒时间，记录新的跟进和标签
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		if (studentInfoDto.getStudentId() == null) {
			log.warn("mod student error: studentId is null!");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}
		// saveBefore restores masked mobiles on the dto before the mapping below, so a masked
		// field does not overwrite the stored number.
		saveBefore(studentInfoDto, orgId);
		OrgStudent orgStudent = orgStudentsDao.getById(studentInfoDto.getStudentId());
		log.info("orgStudent param:{}", orgStudent);
		if (orgStudent != null && orgStudent.getDelStatus() != DeleteStatus.DELETED.getValue() && orgStudent.getOrgId().longValue() == orgId.longValue()) {
			// Both the change comments and the consult-user cascade compare the old entity with
			// the dto, so they must run before studentDto2Po overwrites it.
			checkAndCreateComment(studentInfoDto, orgStudent);
			// 级联更新名称
			cascadeUpdateTxConsultName(orgId, orgStudent, studentInfoDto);
			studentDto2Po(studentInfoDto, orgStudent, orgId, orgStudent.getUserId());
			log.info("studentId param:{}, orgId param:{}", orgStudent.getUserId(), orgId);
			// Tags are replaced, not merged: all existing tags for the user are removed first. If
			// the new set fails the count or length checks, the exception rolls back this deletion
			// too.
			txStudentTagDao.delTags(orgStudent.getUserId(), orgId);
			if (GenericsUtils.notNullAndEmpty(tagDtos)) {
				if (tagDtos.size() > Biz.MAX_TAGS) {
					throw new BussinessException(StudentErrorCode.MAX_TAGS);
				}
				List<TxStudentTag> tags = new ArrayList<>();
				for (TagInfoDto tagInfoDto : tagDtos) {
					String content = tagInfoDto.getContent();
					if (content.length() > 15) {
						throw new BussinessException(StudentErrorCode.MAX_TAG_CONTENT_LENGTH);
					}
					TxStudentTag tag = new TxStudentTag();
					tagDto2Po(tagInfoDto, tag, orgStudent.getId(), StudentType.ORG_STUDENTS.getCode(), orgStudent);
					tags.add(tag);
				}
				txStudentTagDao.delTags(orgStudent.getUserId(), orgId);
				txStudentTagDao.saveAll(tags, "consultUserId", "userId", "orgId", "content");
				log.info("add tags success!");
			} else {	// 打标签为空时，历史数据可能存在标签，所以运行清空操作
				txStudentTagDao.delTags(orgStudent.getUserId(), orgId);
			}
			orgStudent.setUpdateTime(new Date());
			orgStudentsDao.updateWithDefaultVal(orgStudent);
			// Re-syncs the student's backlog with the possibly changed next remind time. A null
			// time deletes it.
			updateSysBacklog(orgId, orgStudent, null);
		} else {
			throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
		}
	}

	/**
	 * Pushes a name or mobile change to every consult user linked to the student. A masked request
	 * mobile counts as unchanged.
	 */
	private void cascadeUpdateTxConsultName(long orgId, OrgStudent orgStudent, StudentInfoDto studentInfo) {
		boolean updateName = !studentInfo.getName().equals(orgStudent.getName());
		boolean updateMobile = !studentInfo.getMobile().contains("****") && !studentInfo.getMobile().equals(orgStudent.getMobile());
		if (updateName || updateMobile) {
			List<TxConsultUser> consultUsers = txConsultUserDao.lookByStudentId(orgId, orgStudent.getId());
			if (consultUsers != null && !consultUsers.isEmpty()) {
				for (TxConsultUser consultUser : consultUsers) {
					// Whichever of the name or mobile did not change is set to null on the loaded
					// consult user before update(consultUser, false) is called.
					consultUser.setName(updateName ? studentInfo.getName() : null);
					consultUser.setMobile(updateMobile ? studentInfo.getMobile() : null);
					consultUser.setUpdateTime(new Date());

					txConsultUserDao.update(consultUser, false);
				}
			}
		}
	}

	/**
	 * Name-only variant: it writes just name and updateTime for each consult user linked to the
	 * student.
	 */
	private void cascadeUpdateTxConsultName(long orgId, long studentId, String sourceName, String destName) {
		if (!destName.equals(sourceName)) {
			List<TxConsultUser> consultUsers = txConsultUserDao.lookByStudentId(orgId, studentId);
			if (consultUsers != null && !consultUsers.isEmpty()) {
				for (TxConsultUser consultUser : consultUsers) {
					consultUser.setName(destName);
					consultUser.setUpdateTime(new Date());
					txConsultUserDao.update(consultUser, "name", "updateTime");
				}
			}
		}
	}

	@Override
	@Transactional(readOnly = true)
	public StudentInfoDto getStudentInfo(StudentCommenRequestDto studentCommenRequestDto, Long orgId, Integer cascadeId) {
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		Long studentId = studentCommenRequestDto.getStudentId();
		Integer applicationType = studentCommenRequestDto.getApplicationType();
		StudentInfoDto dto = new StudentInfoDto();
		setStudentBaseInfo(studentId, orgId, cascadeId, dto);
		Long userId = dto.getUserId();
		Long orgNumber = dto.getOrgNumber();
		Boolean isShowMobile = dto.getIsShowMobile();
		dto.setCascadeId(cascadeId);
		// A null or 0 cascade id stands for the org's own account, so its contacts name is shown.
		// A positive id shows that account's credential name.
		if (cascadeId == null || cascadeId == 0) {
			OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
			dto.setCascadeIdStr(orgInfo.getContacts());
		} else {
			if (cascadeId > 0) {
				Map<Long, String> nameMap = txCascadeCredentialDao.getTxCascadCredentialNameByCascdeIds(Arrays.asList(cascadeId));
				dto.setCascadeIdStr(nameMap.get((long) cascadeId));
			}
		}

		setPayMoneyAndTimes(userId, orgNumber, orgId, dto);
		// The class-hour totals come from the deprecated setClassHour and are computed only when
		// the request asks for them.
		if (studentCommenRequestDto.isNeedSetClassHour()) {
			setClassHour(userId, orgId, dto);
		}
		setStudentComment(userId, orgId, isShowMobile, dto);
		setStudentTags(userId, orgId, dto);
		setHeaderAndClassNum(userId, orgId, cascadeId, applicationType, dto);

		// Fan status is looked up by OrgStudent id, while the other steps use the user id.
		setFansInfo(studentId, orgId, dto);
		return dto;
	}

	@Override
	public void setStudentBaseInfo(Long studentId, Long orgId, Integer cascadeId, StudentInfoDto dto) {
		OrgAccount account = orgAccountDao.getById(orgId);
		Long orgNumber = null;
		if (account == null) {
			throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
		}
		orgNumber = Long.valueOf(account.getNumber());
		if (studentId == null) {
			log.warn("get student info error: studentId is null!");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}
		OrgStudent orgStudent = orgStudentsDao.getById(studentId);
		log.debug("query result------student:{}", orgStudent);
		if (orgStudent != null && orgStudent.getDelStatus() != DeleteStatus.DELETED.getValue() && orgStudent.getOrgId().longValue() == orgId.longValue()) {
			User user = userDao.getById(orgStudent.getUserId());
			if (user == null)
				throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
			boolean isShowMobile = isShowMobileForStudentInfo(orgId, cascadeId);
			dto.setUserId(user.getId());
			dto.setOrgNumber(orgNumber);
			dto.setIsShowMobile(isShowMobile);
			dto.setStatus(orgStudent.getLessonStatus());
			dto.setLastRemindTime(orgStudent.getLastRemindTime());
			dto.setLastFollowTime(orgStudent.getLastFollowTime());
			List<TxConsultUser> consults = txConsultUserDao.lookByStudentId(orgId, orgStudent.getId());
			// All linked consult user ids are joined with commas. The first one returned is also
			// kept as the primary consultUserId.
			if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(consults)) {
				Set<Long> consultUserIds = Sets.newHashSet();
				for (TxConsultUser txConsultUser : consults) {
					consultUserIds.add(txConsultUser.getId());
				}
				dto.setConsultUserIds(StringUtils.join(consultUserIds.toArray(), ','));
				dto.setConsultUserId(consults.get(0).getId());
			}
			dto.setStudentNumber(user.getNumber());
			studentPo2Dto(orgStudent, dto, orgNumber);
			// The batch avatar service replaces the URL that studentPo2Dto set from org storage.
			Map<Long, String> studentAvatarUrlMap = studentApiService.batchGetStudentAvatarUrl(Lists.newArrayList(orgStudent));
			String avatarUrl = studentAvatarUrlMap.get(orgStudent.getId());
			log.info("avatarUrl param:{}", avatarUrl);
			dto.setAvatarUrl(avatarUrl);
			// Masking happens after studentPo2Dto so that it applies to the copied values.
			if (!isShowMobile) {
				dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
				dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
			}

			// Area codes above 0 are expanded to province, city and county names.
			if (null != dto.getAreaId() && dto.getAreaId() > 0) {// 区域信息
				Map<String, String> areaMap = AreaUtils.getAreaNameByCode(dto.getAreaId());
				log.debug("区域信息areaMap {}", areaMap);
				dto.setProvince(areaMap.get("province"));
				dto.setCity(areaMap.get("city"));
				dto.setCounty(areaMap.get("county"));
			}

		} else {
			throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
		}
	}

	@Override
	public boolean isShowMobileForStudentInfo(Long orgId, Integer cascadeId) {
		if (orgId == null) {
			throw new BussinessException(CommonErrorCode.NO_LOGIN, "organization does not exists");
		}
		return txCascadeCredentialService.isShowMobile(orgId, cascadeId);
	}

	@Override
	public void setHeaderAndClassNum(Long userId, Long orgId, Integer cascadeId, Integer applicationType, StudentInfoDto dto) {
		if (dto == null) {
			dto = new StudentInfoDto();
		}
		if (dto.getUserId() != null) {
			userId = dto.getUserId();
		}
		if (userId == null && dto != null && dto.getStudentId() != null) {
			userId = getUserId(dto.getStudentId());
			dto.setUserId(userId);
		}

		Set<Integer> casCadeIds = new HashSet<>();
		List<OrgStudentCourse> orgCourseIds = orgStudentCourseDao.getOrgCourseIds(orgId, userId, null);
		List<Long> courseIds = ListUtil.toKeyList(orgCourseIds, "courseId", OrgStudentCourse.class);
		List<OrgCourse> courses = orgCourseDao.getByIds(new HashSet<>(courseIds), "id", "cascadeId");
		List<Integer> retCascadeIds = ListUtil.toKeyList(courses, "cascadeId", OrgCourse.class);
		casCadeIds.addAll(retCascadeIds);

		Map<Long, String> txCascadCredentialListByCascdeIds = txCascadeCredentialDao.getTxCascadCredentialListByCascdeIds(casCadeIds);
		StringBuilder sb = new StringBuilder();
		// cascadeId为0时是机构本身
		if (casCadeIds.contains(0)) {
			OrgInfo orginfo = orgInfoDao.getOrgInfo(orgId.intValue());
			txCascadCredentialListByCascdeIds.put(0l, orginfo.getContacts());
		}

		// Names are deduplicated through a HashSet, so their order is not fixed. Each is followed
		// by the separator 、 and the last character is then removed. For example, A and B give
		// A、B.
		Set<String> headTeacherNameCollections = new HashSet<>(txCascadCredentialListByCascdeIds.values());
		for (String name : headTeacherNameCollections) {
			sb.append(name).append("、");
		}
		// 格式化
		String headTeacherNames = GenericsUtils.deleteLastCharToString(sb);
		dto.setHeadTeacher(headTeacherNames);
		List<KexiaoStatisticsSuper> fillCurrentCourseInfo = studentKexiaoStatisticsApiService.fillCurrentCourseInfo(orgId, userId, courseIds);
		// sumClasses is the number of entries the kexiao service returns for the student's
		// courses, or 0 when it returns null or empty.
		Integer sumClasses = GenericsUtils.isNullOrEmpty(fillCurrentCourseInfo) ? 0 : fillCurrentCourseInfo.size();
		dto.setSumClasses(sumClasses);
		log.info("sumOfCourse is : {} ", sumClasses);
	}

	@Override
	public void setStudentTags(Long userId, Long orgId, StudentInfoDto dto) {
		if (userId == null && dto != null && dto.getStudentId() != null) {
			userId = getUserId(dto.getStudentId());
		}
		List<TxStudentTag> tags = txStudentTagDao.getTags(userId, orgId, Integer.valueOf(StudentType.ORG_STUDENTS.getCode()));
		List<TagInfoDto> tagsDto = Lists.newArrayList();
		for (TxStudentTag tag : tags) {
			TagInfoDto tagDto = new TagInfoDto();
			tagPo2Dto(tagDto, tag);
			tagsDto.add(tagDto);
		}
		dto.setTagsResp(tagsDto);
	}

	@Override
	public void setStudentComment(Long userId, Long orgId, Boolean isShowMobile, StudentInfoDto dto) {
		// Uses no growth filter, cursor or page, so every comment for the user is loaded.
		setStudentComment(userId, orgId, isShowMobile, null, null, null, dto);
	}

	// 非成长记录没有分页
	@Override
	public void setStudentComment(Long userId, Long orgId, Boolean isShowMobile, Integer growthStatus, Integer lastCommentId, PageDto pageDto, StudentInfoDto dto) {
		if (userId == null && dto != null && dto.getStudentId() != null) {
			userId = getUserId(dto.getStudentId());
		}

		// With no explicit flag, visibility is decided for dto.getCascadeId(), so dto must not be
		// null on this path.
		if (isShowMobile == null) {
			isShowMobile = txCascadeCredentialService.isShowMobile(orgId, dto.getCascadeId());
		}

		List<TxStudentComment> comments = txStudentCommentDao.getCommentList(userId, orgId, Integer.valueOf(StudentType.ORG_STUDENTS.getCode()), growthStatus, lastCommentId, pageDto);
		log.info("OrgStudentServiceImpl:getStudentInfo--------List<TxStudentComment> comments={}", comments);
		List<CommentInfoDto> commentsDto = Lists.newArrayList();
		Set<Long> callIds = Sets.newHashSet();
		Set<Long> call400Ids = Sets.newHashSet();
		for (TxStudentComment comment : comments) {
			// Only comments whose sound is still UNFINISH need a call lookup. Their soundId is a
			// call-service id or a 400-call id, depending on isMobile.
			if (comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()) {
				if (comment.getIsMobile() == MobileStatus.IS_CALL.getCode()) {
					callIds.add(comment.getSoundId());
				} else if (comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()) {
					call400Ids.add(comment.getSoundId());
				}
			}
		}
		Map<Long, Long> callMap = Maps.newHashMap();
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(callIds)) {
			List<CallServiceInfo> callInfos = callServiceInfoDao.getByIds(callIds);
			callMap = CollectorUtil.collectMap(callInfos, new Function<CallServiceInfo, Long>() {
				public Long apply(CallServiceInfo c) {
					return c.getId();
				}
			}, new Function<CallServiceInfo, Long>() {
				public Long apply(CallServiceInfo c) {
					return c.getStorageId();
				}
			});
		}
		Map<Long, Long> call400Map = Maps.newHashMap();
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(call400Ids)) {
			List<OrgPushCallInfo> call400Infos = orgPushCallInfoDao.getByIds(call400Ids);
			call400Map = CollectorUtil.collectMap(call400Infos, new Function<OrgPushCallInfo, Long>() {
				public Long apply(OrgPushCallInfo o) {
					return o.getId();
				}
			}, new Function<OrgPushCallInfo, Long>() {
				public Long apply(OrgPushCallInfo o) {
					return o.getStorageId();
				}
			});
		}
		Set<Integer> storageIds = Sets.newHashSet();
		// Storage ids come from three places: the comma-separated image list, the storage of a
		// resolved call recording, and the soundId of a finished comment.
		for (TxStudentComment comment : comments) {
			if (StringUtils.isNotEmpty(comment.getStorageIds())) {
				String[] storageIdsStr = comment.getStorageIds().split(",");
				for (String storageId : storageIdsStr) {
					storageIds.add(Integer.parseInt(storageId));
				}
			}
			if (comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()) {
				Long storageId = null;
				if (comment.getIsMobile() == MobileStatus.IS_CALL.getCode()) {
					storageId = callMap.get(comment.getSoundId());
				} else if (comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()) {
					storageId = call400Map.get(comment.getSoundId());
				}
				if (storageId != null && storageId > 0) {
					storageIds.add(storageId.intValue());
				}
			} else if (comment.getDownStatus() == DownLoadStatus.FINISH.getCode()) {
				if (comment.getSoundId() != null && comment.getSoundId() > 0) {
					storageIds.add(comment.getSoundId().intValue());
				}
			}
		}
		List<OrgStorage> storages = orgStorageDao.getByIds(storageIds);
		Map<Integer, OrgStorage> storageMap = CollectorUtil.collectMap(storages, new Function<OrgStorage, Integer>() {

			public Integer apply(OrgStorage input) {
				return input.getId();
			}
		});

		// 增加了头像以及姓名
		Set<Integer> cascadeIds = new HashSet<>();
		Set<Long> teacherIds = Sets.newHashSet();
		for (TxStudentComment comment : comments) {
			cascadeIds.add(comment.getCreatorCascadeId());
			teacherIds.add(comment.getCreatorTeacherId());
		}
		// Creator names and avatars are fetched once for all comments: teachers by id, accounts by
		// cascade id, plus the org's contacts and logo for cascade 0.
		Map<Long, TwoTuple<String, String>> teacherIdNameMap = orgTeacherApiService.getNameAndAvatarByUserIds(orgId, teacherIds);
		Map<Integer, TXCascadeCredential> credentialMap = txCascadeCredentialDao.getTxCascadeNameAndAvatar(cascadeIds);
		OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
		String logo = orgInfoService.getLogo(orgId.intValue());

		for (TxStudentComment comment : comments) {
			CommentInfoDto commentDto = new CommentInfoDto();
			commentPo2Dto(commentDto, comment, callMap, call400Map, storageMap, credentialMap, teacherIdNameMap, orgInfo, logo);
			// Without permission, phone numbers inside comment text are masked as well.
			if (!isShowMobile) {
				commentDto.setContent(CommentUtil.maskMobile(comment.getContent()));
			}
			commentsDto.add(commentDto);
		}
		log.info("OrgStudentServiceImpl:getStudentInfo--------List<CommentInfoDto> commentsDto={}", commentsDto);
		// The first comment returned becomes the last remind time, overriding the value
		// setStudentBaseInfo copied from the student.
		if (comments != null && comments.size() > 0) {
			dto.setLastRemindTime(comments.get(0).getCreateTime());
		}
		dto.setCommentsResp(commentsDto);
	}

	@Override
	public StudentCustomFieldResponse getSimpleStudentInfo(StudentCommenRequestDto studentCommenRequestDto, Long orgId, Integer cascadeId) {
		StudentInfoDto dto = new StudentInfoDto();
		if (studentCommenRequestDto.getStudentId() != null && studentCommenRequestDto.getStudentId() > 0) {
			dto = getStudentInfo(studentCommenRequestDto, orgId, cascadeId);
		}
		StudentCustomFieldResponse response = new StudentCustomFieldResponse();
		BeanUtils.copyProperties(dto, response);
		return response;

	}

	@Override
	public boolean checkCanVisit(Long userId, Integer orgNumber, Integer cascadeId, Long orgId) {
		//检查班主任的课程当中是否有人，没有人就说明没有权限
		List<OrgCourse> courseByCasCadeIds = orgCourseDao.getCourseByCasCadeIds(orgNumber, Arrays.asList(cascadeId), null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null, "id");
		if (GenericsUtils.isNullOrEmpty(courseByCasCadeIds)) {
			return false;
		}
		List<Long> courseIds = ListUtil.toKeyList(courseByCasCadeIds, "id", OrgCourse.class);
		for (Long courseId : courseIds) {
			OrgStudentCourse studentCourse = orgStudentCourseDao.getStudentCourse(orgId, courseId, userId);
			if (studentCourse != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts distinct course ids from active enrollments in the database and from the search
	 * index's class-hour records. If the index query fails, only the database ids are counted.
	 */
	private int sumClasses(final long orgId, final long userId) {
		Set<Long> ret = new HashSet<>();
		List<Long> courseIds = orgStudentCourseDao.getStudentCourseIds(orgId, userId, 0);
		ret.addAll(courseIds);
		try {
			List<StudentClassHour> classHourList = solrStudentQuery.queryStudentClassHourList(userId, orgId);
			for (StudentClassHour classHour : classHourList) {
				ret.add(classHour.getCourseId());
			}
		} catch (Exception e) {
			log.error("[Solr] Query exception.", e);
		}

		return ret.size();
	}

	@SuppressWarnings("unused")
	private Integer getSignupClassCount(OrgStudent po, long orgNumber) {
		// Delegates the signup course count to OrgStudentCourseService.
		return orgStudentCourseService.getStudentSignupCourse(po, orgNumber);
	}

	@Override
	public void setFansInfo(Long studentId, Long orgId, StudentInfoDto dto) {
		log.info("this.authorizationInfoDao is null : {} ", authorizationInfoDao == null);
		AuthorizationInfo authorizationInfo = authorizationInfoDao.getByOrgId(orgId.intValue());
		OrgWechatOpenIdRecord record = null;
		// Orgs without their own authorised WeChat app, or using the free-version app id, look up
		// the record under the free-version app id. The others use their own app id.
		if (authorizationInfo == null || authorizationInfo.getAuthorizerAppId().equals(WechatProperties.getWechatAppidForFreeVersion())) {
			record = orgWechatOpenIdRecordDao.getBy(WechatProperties.getWechatAppidForFreeVersion(), orgId, studentId, WechatOpenIdEntityType.STUDENT);
		} else {
			record = orgWechatOpenIdRecordDao.getBy(authorizationInfo.getAuthorizerAppId(), orgId, studentId, WechatOpenIdEntityType.STUDENT);
		}
		log.info("record is :{} ", record);
		dto.setChat(BizConf.FALSE);
		if (record != null) {
			Fans fans = fansDao.getByOpenId(record.getOpenId());
			log.info("fans is :{} ", fans);
			if (fans != null && fans.isSubscribed() && fans.getIsDel() == DeleteStatus.NORMAL.getValue()) {
				dto.setChat(BizConf.TRUE);
				// The last communication time is copied as epoch milliseconds, or null when the
				// fan has none.
				dto.setLastCommunicationTime(fans.getLastCommunicationTime() == null ? null : fans.getLastCommunicationTime().getTime());
			}
		}

	}

	/**
	 * Maps one comment. It also persists a resolved call recording: an UNFINISH comment whose call
	 * now has a storage id is updated to FINISH with that storage id, so later reads skip the
	 * lookup.
	 */
	private void commentPo2Dto(CommentInfoDto dto, TxStudentComment po, Map<Long, Long> callMap, Map<Long, Long> call400Map, Map<Integer, OrgStorage> storageMap,
			Map<Integer, TXCascadeCredential> credentialMap, Map<Long, TwoTuple<String, String>> teacherIdNameMap, OrgInfo orgInfo, String logo) {
		dto.setCommentId(po.getId());
		dto.setUserId(po.getUserId());
		dto.setConsultUserId(po.getConsultUserId());
		dto.setContent(po.getContent());
		dto.setStorageIds(po.getStorageIds());
		dto.setCreateTime(po.getCreateTime());
		dto.setCallStatus(po.getCallStatus());
		dto.setIsMobile(po.getIsMobile());
		dto.setIsSystem(po.getIsSystem());
		// 呼叫中心通话记录的来源标记为-1
		if (null != po.getIsMobile() && po.getIsMobile() == MobileStatus.IS_CALL.getCode()) {
			dto.setOrigin(-1);
		} else {
			dto.setOrigin(po.getOrigin());
		}

		if (StringUtils.isNotEmpty(dto.getStorageIds())) {
			String[] storageIdsStr = dto.getStorageIds().split(",");
			List<String> urls = Lists.newArrayList();
			// Image ids without a storage row are skipped, so urls may hold fewer entries than
			// storageIds.
			for (String storageId : storageIdsStr) {
				OrgStorage storage = storageMap.get(Integer.parseInt(storageId));
				if (storage != null) {
					String url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
					urls.add(url);
				}
			}
			dto.setUrls(StringUtils.join(urls.toArray(new String[urls.size()]), ","));
		}
		if (po.getDownStatus() == DownLoadStatus.UNFINISH.getCode()) {
			Long storageId = null;
			if (po.getIsMobile() == MobileStatus.IS_CALL.getCode()) {
				storageId = callMap.get(po.getSoundId());
			} else if (po.getIsMobile() == MobileStatus.IS_400_CALL.getCode()) {
				storageId = call400Map.get(po.getSoundId());
			}
			if (storageId != null && storageId > 0) {
				po.setSoundId(storageId);
				po.setDownStatus(DownLoadStatus.FINISH.getCode());
				txStudentCommentDao.update(po, "downStatus", "soundId");
			}
		}
		// A sound URL and its duration are set only for a finished download whose storage row was
		// loaded in the batch.
		if (po.getSoundId() > 0 && po.getDownStatus() == DownLoadStatus.FINISH.getCode()) {
			OrgStorage storage = storageMap.get(po.getSoundId().intValue());
			if (storage != null) {
				dto.setSeconds(po.getSeconds());
				dto.setSoundId(po.getSoundId());
				dto.setSoundUrl(StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType()));
			}
		}
		// 新增属性
		dto.setDownLoadStatus(po.getDownStatus());
		dto.setCommentType(po.getCommentType());
		dto.setGrowthComments(po.getGrowthComments());
		dto.setNotifyParents(po.getNotifyParents());
		dto.setCreatorCascadeId(po.getCreatorCascadeId());
		dto.setCreatorTeacherId(po.getCreatorTeacherId());

		CreatorDto creatorDto = new CreatorDto();
		creatorDto.setCascadeId(po.getCreatorCascadeId());
		creatorDto.setTeacherId(po.getCreatorTeacherId());
		// 这个已经是标准的数据
		if (dto.getCreatorCascadeId() != Flag.NULL.getInt()) {
			if (dto.getCreatorCascadeId() == 0) {
				creatorDto.setName(orgInfo.getContacts());
				creatorDto.setAvatarUrl(logo);
			} else {
				creatorDto.setName(credentialMap.get(dto.getCreatorCascadeId()).getName());
				creatorDto.setAvatarUrl(StringUtils.defaultIfBlank(credentialMap.get(dto.getCreatorCascadeId()).getAvatar(),
						"https://img.example/default_avatar.png"));
			}
		} else if (dto.getCreatorTeacherId() > 0) {
			TwoTuple<String, String> tuple = teacherIdNameMap.get(dto.getCreatorTeacherId());
			creatorDto.setName(tuple.getFirst());
			creatorDto.setAvatarUrl(StringUtils.defaultIfBlank(tuple.getSecond(), "https://img.example/default_avatar.png"));
		} else {
			creatorDto.setAvatarUrl(AvatarConstants.SYSTEM_AVATAR_URL);
			if (dto.getIsSystem() == Flag.TRUE.getInt()) {
				creatorDto.setName("系统");
			} else {
				creatorDto.setName("历史用户");
			}

		}
		dto.setCreator(creatorDto);
	}

	private void tagPo2Dto(TagInfoDto dto, TxStudentTag po) {
		dto.setTagId(po.getId());
		dto.setContent(po.getContent());
	}

	@Override
	@Transactional(readOnly = true)
	public StudentInfoListReponseDto getStudentList(StudentListRequestDto studentListRequestDto, Long orgId, PageDto pageDto) {
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		OrgAccount account = orgAccountDao.getById(orgId);
		if (account == null) {
			throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
		}
		StudentInfoListReponseDto responseDto = new StudentInfoListReponseDto();
		List<OrgStudent> list = Lists.newArrayList();
		if (studentListRequestDto.getCourseNumber() != null && studentListRequestDto.getCourseType() != null) {
			if (studentListRequestDto.getCourseType() == CourseType.CLASS.getCode() || studentListRequestDto.getCourseType() == CourseType.TRIAL_COURSE.getCode()) {
				List<CoursePurchase> purchases = Lists.newArrayList();
				Set<Long> userIds = Sets.newHashSet();
				for (CoursePurchase coursePurchase : purchases) {
					userIds.add(coursePurchase.getUserId());
				}
				list = orgStudentsDao.getStudents(orgId, userIds, Integer.valueOf(DeleteStatus.NORMAL.getValue()), pageDto, "id", "name", "mobile", "weixin", "createTime");
			} else {
				// For other course types, enrolled student ids are read for the course found by
				// org number and course number. An unknown course leaves the list empty.
				OrgCourse course = orgCourseDao.getCourseByCourseNumberAndOrgNumber(account.getNumber().longValue(), studentListRequestDto.getCourseNumber(), "id");
				if (course != null) {
					List<Long> studentIds = orgStudentCourseDao.getStudents(orgId, course.getId());
					list = orgStudentsDao.getByIdsAndOrderByParam(studentIds, "createTime", "id", "name", "mobile", "weixin", "createTime");
				}
			}
		} else {
			if (pageDto == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR);
			}
			list = orgStudentsDao.getStudents(orgId, studentListRequestDto.getSearchKey(), Integer.valueOf(DeleteStatus.NORMAL.getValue()), pageDto, "id", "name", "mobile", "weixin",
					"createTime");
		}
		responseDto.setList(buidStudentInfoReponseDto(list));
		return responseDto;
	}

	@Override
	@Transactional(readOnly = true)
	public StudentInfoListReponseDto getStudentList(StudentListRequestDto studentListRequestDto, List<Long> studentids, Long orgId, PageDto pageDto) {
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		OrgAccount account = orgAccountDao.getById(orgId);
		if (account == null) {
			throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
		}
		StudentInfoListReponseDto responseDto = new StudentInfoListReponseDto();
		if (pageDto == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}
		List<OrgStudent> list = orgStudentsDao.getStudents(orgId, studentids, studentListRequestDto.getSearchKey(), Integer.valueOf(DeleteStatus.NORMAL.getValue()), pageDto, "id", "name",
				"mobile", "weixin", "createTime");
		responseDto.setList(buidStudentInfoReponseDto(list));
		return responseDto;
	}

	@Override
	@Transactional(readOnly = true)
	public List<StudentDto> searchStudentClassInfo(Set<Long> studnetIds, Long orgId, Integer cascadeId) {
		if (GenericsUtils.isNullOrEmpty(studnetIds)) {
			return GenericsUtils.emptyList();
		}
		List<OrgStudent> dtos = orgStudentsDao.getByIds(studnetIds, "id", "userId");
		List<StudentDto> retDtos = Lists.newArrayListWithCapacity(dtos.size());
		for (OrgStudent student : dtos) {
			StudentDto dto = new StudentDto();
			dto.setUserId(student.getUserId());
			dto.setStudentId(student.getId());
			retDtos.add(dto);
		}

		setStudentClassInfos(retDtos, orgId, cascadeId);
		return retDtos;
	}

	@Override
	@Transactional(readOnly = true)
	public List<StudentDto> searchStudentList(StudentListRequestDto studentListRequestDto, Long orgId, PageDto pageDto) {
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		OrgAccount account = orgAccountDao.getById(orgId);
		if (account == null) {
			throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
		}
		List<StudentDto> studentDtos = Lists.newArrayList();
		boolean needFilterWithSolr = studentListRequestDto.needFilter();

		StudentQueryParam param = buildByStudentListRequestDto(studentListRequestDto);
		param.setOrgId(orgId);
		// A positive course number limits the search to that course's enrolled students. An
		// unknown course or no enrollees returns empty.
		if (studentListRequestDto.getCourseNumber() != null && studentListRequestDto.getCourseNumber() > 0) {
			OrgCourse course = orgCourseDao.getOrgCourse(account.getNumber(), studentListRequestDto.getCourseNumber());
			if (course == null) {
				return Collections.emptyList();
			}
			List<Long> userIds = orgStudentCourseDao.getStudents(orgId, course.getId());
			if (userIds == null || userIds.size() < 1) {
				return Collections.emptyList();
			}
			param.setStudentIds(new HashSet<>(userIds));
		}

		// -------start 课程第一步
		Set<Long> classFilterIds = null;
		Set<Long> filterUserIds = null;
		// Searching by class name fuzzy-matches course names, collects their students, and
		// intersects them with any set already fixed by course number.
		if (studentListRequestDto.getQueryStr() != null && studentListRequestDto.getQueryStr().equals("className")) {
			List<OrgCourse> courseList = orgCourseDao.fuzzyQuery(account.getNumber(), studentListRequestDto.getQueryValue(), null, null);
			if (courseList == null || courseList.size() < 1) {
				return studentDtos;
			}
			classFilterIds = new HashSet<>();
			for (OrgCourse orgCourse : courseList) {
				classFilterIds.add(orgCourse.getId());
			}

			filterUserIds = orgStudentCourse.listStudentUserIdsByCourseIds(orgId, new ArrayList<>(classFilterIds), null);
			if (filterUserIds.size() < 1) {
				return studentDtos;
			}
			// 求交集
			Set<Long> preStudentIds = param.getStudentIds();
			if (GenericsUtils.notNullAndEmpty(preStudentIds)) {
				filterUserIds.retainAll(preStudentIds);
			}
			param.setStudentIds(filterUserIds);
		}

		log.info("[studnetQueryParam] is : {} ", param);
		// -------end 课程第一步

		AccountRoleType roleType = txAccountHelpService.findAccountRoleType(orgId, studentListRequestDto.getCascadeId());
		boolean isShow = txCascadeCredentialService.isShowMobile(orgId, studentListRequestDto.getCascadeId());
		log.info("show mark mobile : {}  for orgId :{} and cascadeId :{}", isShow, orgId, studentListRequestDto.getCascadeId());

		// Restricted roles see the union of three sets: students in their own courses, students
		// they teach as a teacher, and students they added. The union is then intersected with
		// earlier filters.
		if (roleType != null && roleType.needDataAuthority()) {
			log.info("当前角色 orgId : {} , cascadeId : {}没有获取学员列表的权限，进行数据控制", orgId, roleType.getCascadeId());
			param.setNeedQueryByAuthority(true);
			// 1. 该班主任所教的课程的学生
			List<Long> ownCourseIds = orgCourseDao.getCourseIdsByCascadeId(studentListRequestDto.getCascadeId(), null, null, null);
			Set<Long> ids = orgStudentCourse.listStudentUserIdsByCourseIds(orgId, ownCourseIds, 0);
			// 2. 该班主任设置是任课教师的学生
			Set<Long> isTeacherIds = getTeacherUserIds(param.getOrgId(), studentListRequestDto.getCascadeId());
			// 3. 由该班主任添加的学员
			List<Long> addedUserIds = orgStudentsDao.getStudentIdsByAdder(studentListRequestDto.getCascadeId(), param.getOrgId());
			// 三者求并集。
			ids.addAll(isTeacherIds);
			ids.addAll(addedUserIds);

			if (ids.isEmpty()) {
				log.info("[OrgStudentList] no users!,orgId={},cascadeId={}", param.getOrgId(), studentListRequestDto.getCascadeId());
				return Collections.emptyList();
			}
			// 求交集
			Set<Long> preStudentIds = param.getStudentIds();
			if (GenericsUtils.notNullAndEmpty(preStudentIds)) {
				ids.retainAll(preStudentIds);
			}
			param.setStudentIds(ids);
		}

		try {
			if (needFilterWithSolr) {
				log.info("need query with solr ");
				// 防止分页带来的问题
				PageDto page = new PageDto();
				BeanUtils.copyProperties(pageDto, page);
				// solr最大只能查1000条，这里是那种超过1000最查一次1000的情况
				if (page.getPageSize() > 1000) {
					int requestPageSize = pageDto.getPageSize();
					int totalPageNum = requestPageSize / 1000;
					int pageNumCount = (requestPageSize % 1000 == 0) ? (totalPageNum) : (totalPageNum + 1);
					for (int i = 1; i <= pageNumCount; i++) {
						page.setPageNum(i);
						page.setPageSize(1000);
						studentDtos.addAll(studentQueryService.queryStudent(param, page));
					}
				} else {
					studentDtos.addAll(studentQueryService.queryStudent(param, page));
				}

				page.validate();
				// 返回学员总数
				pageDto.setCount(page.getCount());
				pageDto.setCurPageCount(page.getCurPageCount());
				if (param.isNeedClassInfo()) {
					setStudentClassInfos(studentDtos, orgId, studentListRequestDto.getCascadeId());
				}
			} else {
				log.info(" query with db ");
				studentDtos.addAll(searchStudentListFromDB(orgId, pageDto, param, roleType, param.isNeedClassInfo()));
			}
		} catch (Exception e) {
			log.error("[searchStudentList ] list:{}", e);
			studentDtos.addAll(searchStudentListFromDB(orgId, pageDto, param, roleType, param.isNeedClassInfo()));
		}

		if (GenericsUtils.isNullOrEmpty(studentDtos)) {
			return GenericsUtils.emptyList();
		}
		log.info("searchStudentList params={},page={},result={}", param, pageDto, studentDtos.size());

		Set<Long> courseIds = new HashSet<>();
		Set<OrgStudent> students = new HashSet<>();
		for (StudentDto studentDto : studentDtos) {
			String pinyin = studentDto.getPinyin();
			// The initial comes from the stored pinyin, else the pinyin of the name, else of the
			// mobile. For example, a name whose pinyin starts with z gives Z, and no pinyin or a ~
			// gives #.
			if (StringUtils.isBlank(pinyin)) {
				if (StringUtils.isNotBlank(studentDto.getName())) {
					pinyin = HanZiPinYinUtils.getLowerCasePinYin(studentDto.getName());
				} else {
					pinyin = HanZiPinYinUtils.getLowerCasePinYin(studentDto.getMobile());
				}
			}
			String str = "#";
			if (StringUtils.isNotBlank(pinyin)) {
				char init = pinyin.charAt(0);
				str = String.valueOf(init);
			}
			if (str.equals("~")) {
				str = "#";
			}
			studentDto.setInitial(str.toUpperCase());
			if (!isShow) {
				studentDto.setMobile(MaskUtil.maskMobile(studentDto.getMobile()));
			}
			courseIds.add(studentDto.getCourseId());

			studentDto.setTypeMark(StudentLessonStatus.getStatus(studentDto.getStuLessonStatus()).getName());

			OrgStudent student = new OrgStudent();
			student.setId(studentDto.getStudentId());
			student.setAvatar(studentDto.getAvatar());
			student.setWeixin(studentDto.getWeixin());
			students.add(student);
		}

		Map<Long, String> studentAvatarUrlMap = Maps.newHashMap();
		// Avatar URLs are fetched in one batch only when requested. Otherwise every avatarUrl is
		// set to null by the loop below.
		if (studentListRequestDto.isNeedAvatar()) {
			studentAvatarUrlMap = studentApiService.batchGetStudentAvatarUrl(students);
		}
		log.info("studentAvatarUrlMap param:{}", studentAvatarUrlMap);
		for (StudentDto student : studentDtos) {
			String url = studentAvatarUrlMap.get(student.getStudentId());
			student.setAvatarUrl(url);
		}
		return studentDtos;
	}

	/*
	 * 根据orgId和cascadeId确定机构的手机号
	 * 再根据机构的手机号+orgId可以唯一确定一个教师
	 * 再根据任课教师表得到所有该教师所教的课程
	 */
	@Override
	public Set<Long> getTeacherUserIds(Long orgId, Integer cascadeId) {
		Set<Long> userIds = Sets.newHashSet();
		String mobile = "";
		// 为了公共处理，特殊处理
		if (cascadeId == null || cascadeId == 0) {
			OrgAccount accountById = orgAccountDao.getAccountById(orgId.intValue());
			if (accountById != null && accountById.getIsDel() == DeleteStatus.NORMAL.getValue()) {
				mobile = accountById.getMobile();
			}
		} else {
			Map<Integer, TXCascadeCredential> txCascadCredentialListByCascdeIds = txCascadeCredentialDao.getTxCascadeNameAndAvatar(Arrays.asList(cascadeId));
			TXCascadeCredential txCascadeCredential = txCascadCredentialListByCascdeIds.get(cascadeId);
			if (txCascadeCredential != null) {
				mobile = txCascadeCredential.getMobile();
			}
		}

		// No mobile, or no teacher with it, returns an empty set. When several teachers share the
		// mobile, only the first one returned is used.
		if (GenericsUtils.notNullAndEmpty(mobile)) {
			List<OrgTeacher> teacherByMobileAndOrgId = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, mobile, null);
			log.info("find all orgTeachers are:{} ", teacherByMobileAndOrgId);
			// 这应该只有一个啊
			if (GenericsUtils.notNullAndEmpty(teacherByMobileAndOrgId)) {
				OrgTeacher orgTeacher = teacherByMobileAndOrgId.get(0);
				log.info("find all orgTeacher is:{} ", orgTeacher);
				Long userId = orgTeacher.getUserId();
				// 得到所有的该教师所教的课程
				List<Long> courseIds = courseTeacherDao.getTeacherCourseIds(userId, null);
				// 得到该教师所教课程的所有userId
				userIds.addAll(orgStudentCourse.listStudentUserIdsByCourseIds(orgId, courseIds, 0));
			}
		}
		log.info("find all userIds with current orgTeacherMobile:{} ", userIds, mobile);
		return userIds;
	}

	/**
	 * Database version of the list search. It maps the requested lesson status to a list of stored
	 * statuses, then reads a page of students filtered by adding accounts and by the fixed student
	 * ids.
	 */
	private List<StudentDto> searchStudentListFromDB(Long orgId, PageDto pageDto, StudentQueryParam param, AccountRoleType roleType, boolean needClassInfo) {
		log.info("[searchStudentListFromDB] params is : {} ", param);
		List<StudentDto> studentDtos = null;
		List<Integer> lessonStatus = Lists.newArrayList();
		if (param.getStatus() == null || param.getStatus() == StudentLessonStatus.ALL) {
			lessonStatus.addAll(StudentLessonStatus.listAllStatus());
		} else {
			// Composite statuses expand into several stored values: STUDYING also includes
			// TO_CHARGE, CURRENT_STU adds NOT_ENROLL, and BACKLOG_STU further adds PAST.
			if (StudentLessonStatus.STUDYING == param.getStatus()) {
				lessonStatus.add(StudentLessonStatus.STUDYING.getStatus());
				lessonStatus.add(StudentLessonStatus.TO_CHARGE.getStatus());
			} else if (StudentLessonStatus.CURRENT_STU == param.getStatus()) {
				lessonStatus.add(StudentLessonStatus.STUDYING.getStatus());
				lessonStatus.add(StudentLessonStatus.NOT_ENROLL.getStatus());
				lessonStatus.add(StudentLessonStatus.TO_CHARGE.getStatus());
			} else if (StudentLessonStatus.BACKLOG_STU == param.getStatus()) {
				lessonStatus.add(StudentLessonStatus.STUDYING.getStatus());
				lessonStatus.add(StudentLessonStatus.NOT_ENROLL.getStatus());
				lessonStatus.add(StudentLessonStatus.TO_CHARGE.getStatus());
				lessonStatus.add(StudentLessonStatus.PAST.getStatus());
			} else if (StudentLessonStatus.ALL != param.getStatus()) {
				lessonStatus.add(param.getStatus().getStatus());
			}
		}
		List<Long> addCascadeIds = param.getAddCascadeIds();
		String keyFieldName = null;
		if (StringUtils.isNotBlank(param.getOrderName())) {
			// The client's order name is turned into a column through PCStudentOrderEnum. An order
			// type of 0 passes true to the DAO.
			keyFieldName = PCStudentOrderEnum.find(param.getOrderName());
			log.info("order field={}", param.getOrderName());
		}
		List<OrgStudent> students = orgStudentsDao.getStudentList(orgId.intValue(), lessonStatus, addCascadeIds, param.getStudentIds(), keyFieldName, (param.getOrderType() == 0)
				? true : false, pageDto);
		log.info("find all studnets are : {} ", students.size());
		if (students != null) {
			studentDtos = new ArrayList<StudentDto>(students.size());
			for (OrgStudent stu : students) {
				studentDtos.add(buildStudentDto(stu));
			}
		}

		if (needClassInfo) {
			log.info(" needSetClassInfo with db : {}", orgId);
			setStudentClassInfos(studentDtos, orgId, param.getCascadeId());
		}

		return studentDtos;
	}

	@Override
	public TwoTuple<Map<String, StudentClass>, Map<String, StudentClassHour>> findStudentClassAndStudentClassHour(Set<Long> userIds, Long orgId) {
		List<StudentClassHourStatusDocument> scsdl = searchStudentClassHourStatusDocuments(userIds, orgId);
		// 添加状态信息
		Map<String, StudentClass> studentClassMap = createStatusMap(scsdl);

		Map<String, StudentClassHour> studentClassHourMap = Maps.newHashMap();
		List<StudentClasHourDocument> list = searchStudentClasHourDocuments(userIds, orgId);
		for (StudentClasHourDocument document : list) {
			StudentClassHour classHour = buildStudentClassHour(document);
			Long userId = classHour.getUserId();
			Long courseId = classHour.getCourseId();
			String key = userId + "_" + courseId;
			studentClassHourMap.put(key, classHour);
		}
		return TupleUtil.tuple(studentClassMap, studentClassHourMap);
	}

	/**
	 * Merges enrollment data into the class-hour map, keyed the same way. A pair with no lessons
	 * gets total and left equal to the contracted count and finished set to 0. An ended course's
	 * total becomes its finished count, and a normal course's total becomes the larger of contract
	 * and lessons. For example, a contract of 20 against 18 lessons gives 20. leftCount is set
	 * only on the created entries.
	 */
	public Map<String, StudentClassHour> findStudentClassHours(Map<String, StudentClassHour> map, Map<String, StudentClass> statusMap) {
		for (Map.Entry<String, StudentClass> entry : statusMap.entrySet()) {
			String key = entry.getKey();
			StudentClass sc = entry.getValue();
			StudentClassHour sch = map.get(key);
			if (sch == null) {
				sch = new StudentClassHour();
				sch.setTotalCount(sc.getContractCount());
				sch.setLeftCount(sc.getContractCount());
				sch.setFinishCount(0);
			} else {
				if (sc.getStatus() != StudentCourseStatus.NORMAL.getCode()) {
					sch.setTotalCount(sch.getFinishCount());
				} else {
					sch.setTotalCount(Math.max(sc.getContractCount(), sch.getTotalCount()));
				}
			}
			map.put(key, sch);
		}
		return map;
	}

	/**
	 * An empty or null id set returns an empty list without querying.
	 */
	private List<StudentClassHourStatusDocument> searchStudentClassHourStatusDocuments(Set<Long> studentIds, Long orgId) {
		if (GenericsUtils.isNullOrEmpty(studentIds)) {
			return GenericsUtils.emptyList();
		}
		return orgStudentCourseDao.searchStudentClassHourStatus(studentIds, orgId);
	}

	private List<StudentClasHourDocument> searchStudentClasHourDocuments(Set<Long> studentIds, Long orgId) {
		if (GenericsUtils.isNullOrEmpty(studentIds)) {
			return GenericsUtils.emptyList();
		}
		List<StudentClasHourDocument> ret = orgStudentLessonDao.queryStudentClassHours(studentIds, orgId);
		return ret;
	}

	/**
	 * A null lesson count is stored as 0. If two documents share a key, the later one wins.
	 */
	private Map<String, StudentClass> createStatusMap(List<StudentClassHourStatusDocument> studentClassHourStatusDocumentLists) {
		Map<String, StudentClass> statusMap = Maps.newHashMap();

		for (Iterator<StudentClassHourStatusDocument> iterator = studentClassHourStatusDocumentLists.iterator(); iterator.hasNext();) {
			StudentClassHourStatusDocument next = iterator.next();
			Long userId = next.getUserId();
			Long courseId = next.getCourseId();
			Integer lessonCount = next.getLessonCount();
			StudentClass studentClass = new StudentClass();

			String key = userId + "_" + courseId;
			Integer status = next.getStatus();
			studentClass.setStatus(status);
			studentClass.setContractCount(lessonCount == null ? 0 : lessonCount);
			studentClass.setUserId(userId);
			studentClass.setCourseId(courseId);
			statusMap.put(key, studentClass);
		}

		log.info("statusMap is :{}", statusMap);
		return statusMap;
	}

	/**
	 * Null totals and finished counts become 0. The long values are narrowed to int for
	 * StudentClassHour.
	 */
	private StudentClassHour buildStudentClassHour(StudentClasHourDocument document) {
		Long studentId = document.getUserId();
		Long courseId = document.getCourseId();
		Long totalCount = document.getTotal();
		Long finishCount = document.getFinished();
		totalCount = totalCount == null ? 0 : totalCount;
		finishCount = finishCount == null ? 0 : finishCount;

		StudentClassHour classHour = new StudentClassHour();
		classHour.setUserId(studentId);
		classHour.setCourseId(courseId);
		classHour.setFinishCount(finishCount.intValue());
		classHour.setTotalCount(totalCount.intValue());
		return classHour;
	}

	/**
	 * Fills remainTuition for each student. A positive cascade id without the REMAINNING_FEE
	 * permission on the APP device gets a string of asterisks instead. Any failure is logged, and
	 * dtos already filled are kept.
	 */
	private void setStudentClassInfos(List<StudentDto> studentDtos, Long orgId, Integer cascadeId) {
		try {
			if (GenericsUtils.isNullOrEmpty(studentDtos)) {
				return;
			}

			if (cascadeId != null && cascadeId > 0) {
				boolean isPermission = permissionService.checkPermission(orgId, cascadeId, DeviceType.APP, TXPermissionConst.REMAINNING_FEE.getPCode());
				if (!isPermission) {
					for (StudentDto dto : studentDtos) {
						dto.setRemainTuition("******");
					}
					log.info("[Student] No permission access left money.orgId={},cascadeId={}", orgId, cascadeId);
					return;
				}
			}

			Set<Long> userIds = new HashSet<>();
			for (StudentDto sd : studentDtos) {
				userIds.add(sd.getUserId());
			}

			// Stats are fetched once for all user ids. A user with no entry gets whatever
			// getLeftAmountStr returns for null.
			Map<Long, KexiaoStudentStat> statMap = kexiaoApiService.queryUserKexiaoStat(orgId, userIds);
			for (StudentDto dto : studentDtos) {
				KexiaoStudentStat stat = statMap.get(dto.getUserId());
				String remainTuition = kexiaoApiService.getLeftAmountStr(stat);
				dto.setRemainTuition(remainTuition);
			}
		} catch (Exception e) {
			log.error("error is : {} ", e);
		}
		log.debug("after solrSetClassInfo : {} ", studentDtos);
	}

	public void setStudentClassName(List<StudentDto> studentDtos) {
		// Looks up course names for the dtos' course ids in one query. Dtos whose course is not
		// found keep their current class name.
		Set<Long> courseIds = new HashSet<>(com.ixtavan.commons.lang.utils.collection.CollectionUtils.extractList(studentDtos,
				new com.ixtavan.commons.lang.utils.collection.CollectionUtils.Extracter<Long, StudentDto>() {
			public Long extract(StudentDto arg0) {
				return arg0.getCourseId();
			}
		}));
		List<OrgCourse> courses = orgCourseDao.getByIds(courseIds, "id", "name");
		Map<Long, OrgCourse> courseMap = com.ixtavan.commons.lang.utils.collection.CollectionUtils.extractMap(courses,
				new com.ixtavan.commons.lang.utils.collection.CollectionUtils.Extracter<Long, OrgCourse>() {
			public Long extract(OrgCourse arg0) {
				return arg0.getId();
			}
		});
		for (StudentDto dto : studentDtos) {
			OrgCourse course = courseMap.get(dto.getCourseId());
			if (course != null) {
				dto.setClassName(course.getName());
			}
		}
	}

	private StudentDto buildStudentDto(OrgStudent orgStudent) {
		StudentDto stu = new StudentDto();
		stu.setName(orgStudent.getName());
		stu.setGender(orgStudent.getGender());
		stu.setMobile(orgStudent.getMobile());
		stu.setWeixin(orgStudent.getWeixin());
		stu.setStudentId(orgStudent.getId());
		stu.setUserId(orgStudent.getUserId());
		stu.setStuLessonStatus(orgStudent.getLessonStatus());
		stu.setUserId(orgStudent.getUserId());
		stu.setPinyin(orgStudent.getPinyin());
		stu.setAvatar(orgStudent.getAvatar());
		stu.setCreateTime(orgStudent.getCreateTime());
		stu.setLastRemindTime(orgStudent.getLastRemindTime());
		return stu;
	}

	/**
	 * Translates the request into search parameters. Date codes become TimeType values, and the
	 * comma-separated cascadeIds become a list of adding accounts.
	 */
	private StudentQueryParam buildByStudentListRequestDto(StudentListRequestDto dto) {
		StudentQueryParam param = new StudentQueryParam();
		param.setLessonStatus(dto.getIsSchedule());
		param.setLeftMinClassHour(dto.getLeftMinClassHour());
		param.setLeftMaxClassHour(dto.getLeftMaxClassHour());
		param.setEnrollTime(TimeType.getTimeTypeByCode(dto.getEnrollDate()));
		param.setFollowTime(TimeType.getTimeTypeByCode(dto.getFollowDate()));
		param.setCreateTime(TimeType.getTimeTypeByCode(dto.getCreateDate()));
		param.setStatus(dto.getStudentStatus() == null ? null : StudentLessonStatus.getStatus(dto.getStudentStatus()));
		param.setOpType(OpType.getOpType(dto.getOpType()));
		param.setSearchKey(dto.getSearchKey());
		param.setGender(dto.getSex());
		param.setQueryStr(dto.getQueryStr());
		param.setQueryValue(dto.getQueryValue());
		param.setSource(dto.getSource());
		param.setLessonStatType(dto.getLessonStatType());
		param.setMinNum(dto.getMinNum());
		param.setMaxNum(dto.getMaxNum());
		param.setCascadeId(dto.getCascadeId());
		if (GenericsUtils.notNullAndEmpty(dto.getCascadeIds())) {
			List<Long> addCascadeIds = new ArrayList<>(GenericsUtils.stringToNumber(dto.getCascadeIds(), Long.class));
			param.setAddCascadeIds(addCascadeIds);
		}
		param.setOrderName(dto.getOrderName());
		// A missing order type defaults to 0, which searchStudentListFromDB reads as true.
		param.setOrderType((dto.getOrderType() == null) ? 0 : dto.getOrderType());
		param.setNeedClassInfo(dto.isNeedClassInfo());
		param.setInfoFillStatus(dto.getInfoFillStatus());

		param.setDateFieldKey(dto.getDateFieldKey());
		param.setStart(dto.getStart());
		param.setEnd(dto.getEnd());
		param.setSelectFieldKey(dto.getSelectFieldKey());
		param.setSelectFieldValue(dto.getSelectFieldValue());
		param.setBirthYear(dto.getBirthYear());
		param.setBirthMonth(dto.getBirthMonth());
		param.setBirthDayOfMonth(dto.getBirthDayOfMonth());
		param.setRefundClassStatus(dto.getRefundClassStatus());
		param.setScheduleStatus(dto.getScheduleStatus());
		// A positive isSchedule overrides scheduleStatus. The same value is also used as
		// lessonStatus above.
		if (dto.getIsSchedule() != null && dto.getIsSchedule() > 0) {
			param.setScheduleStatus(dto.getIsSchedule());
		}
		param.setStuCenterBindStatus(dto.getStuCenterBindStatus());
		return param;
	}

	/**
	 * The mobile shown is showMobile when present, otherwise the masked mobile. A nameless student
	 * falls back to the nick name, then to that shown mobile. The initial here is lower-case,
	 * unlike searchStudentList.
	 */
	private List<StudentInfoReponseDto> buidStudentInfoReponseDto(List<OrgStudent> students) {
		Map<Long, String> studentAvatarUrlMap = studentApiService.batchGetStudentAvatarUrl(students);
		List<StudentInfoReponseDto> result = Lists.newArrayList();
		for (OrgStudent student : students) {
			StudentInfoReponseDto dto = new StudentInfoReponseDto();
			dto.setName(student.getName());
			dto.setStudentId(student.getId());
			if (StringUtils.isBlank(student.getShowMobile())) {
				dto.setMobile(MaskUtil.maskMobile(student.getMobile()));
			} else {
				dto.setMobile(student.getShowMobile());
			}

			dto.setWeixin(student.getWeixin());
			if (StringUtils.isBlank(student.getName())) {
				if (StringUtils.isNotEmpty(student.getNickName())) {
					dto.setName(student.getNickName());
				} else {
					dto.setName(dto.getMobile());
				}
			}
			if (StringUtils.isNotBlank(student.getPinyin())) {
				char init = student.getPinyin().charAt(0);
				String str = String.valueOf(init);
				dto.setInitial(str.toLowerCase());
			}
			dto.setAvatarUrl(studentAvatarUrlMap.get(student.getId()));
			result.add(dto);
		}
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public MobileCheckReponseDto checkmobile(Long orgId, List<MobileCheckInfoRequestDto> mobiles) {
		MobileCheckReponseDto reponse = new MobileCheckReponseDto();
		List<Integer> failds = Lists.newArrayList();
		reponse.setFailds(failds);
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(mobiles)) {
			Set<String> mobileSet = Sets.newHashSet();
			for (MobileCheckInfoRequestDto dto : mobiles) {
				mobileSet.add(dto.getMobile());
			}
			List<OrgStudent> students = orgStudentsDao.getStudents(orgId, mobileSet, Integer.valueOf(DeleteStatus.NORMAL.getValue()), "mobile");
			Set<String> existMobile = Sets.newHashSet();
			for (OrgStudent student : students) {
				existMobile.add(student.getMobile());
			}
			for (MobileCheckInfoRequestDto dto : mobiles) {
				if (existMobile.contains(dto.getMobile())) {
					failds.add(dto.getId());
				}
			}
		}
		return reponse;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<BatchAddStudentResponseDto> batchAddStudent(List<? extends StudentInfoDto> studentInfoDtos, Long orgId) {
		// Every mobile is validated before any write, so one bad number rejects the whole batch.
		for (StudentInfoDto studentInfoDto : studentInfoDtos) {
			if (!ParamValidateUtils.validateMobile(studentInfoDto.getMobile())) {
				throw new BussinessException(StudentErrorCode.MOBILE_WRONG);
			}
		}

		List<BatchAddStudentResponseDto> addStudentResponseDtos = Lists.newArrayList();
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(studentInfoDtos)) {
			Map<String, StudentInfoDto> mobileMap = CollectorUtil.collectMap(new ArrayList<StudentInfoDto>(studentInfoDtos), new Function<StudentInfoDto, String>() {
				public String apply(StudentInfoDto input) {
					return input.getMobile();
				}
			});
			// Mobiles already used by active students are skipped silently and produce no response
			// entry.
			List<OrgStudent> students = orgStudentsDao.getStudents(orgId, mobileMap.keySet(), Integer.valueOf(DeleteStatus.NORMAL.getValue()), "mobile");
			Set<String> mobiles = Sets.newHashSet();
			for (OrgStudent student : students) {
				mobiles.add(student.getMobile());
			}
			OrgStudentAddresponseDto result = null;
			for (StudentInfoDto dto : studentInfoDtos) {
				if (!mobiles.contains(dto.getMobile())) {
					// addStudent is called on this object, not through the Spring proxy, so it
					// runs inside this method's transaction. A failure therefore rolls back
					// students added earlier in the batch.
					result = addStudent(dto, null, null, orgId);
					if (result != null) {
						BatchAddStudentResponseDto responseDto = new BatchAddStudentResponseDto();
						responseDto.setMobile(dto.getMobile());
						responseDto.setStudentId(result.getStudentId());
						addStudentResponseDtos.add(responseDto);
					}
				}
			}
		}

		return addStudentResponseDtos;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<Long, Long> getStudentIdUserIdMap(Collection<Long> studentIds) {
		return orgStudentsDao.getStudentIdUserIdMap(studentIds);
	}

	@Override
	public Map<Long, String> getStudentNameMap(Collection<Long> studentIds) {
		return orgStudentsDao.getStudentNameMap(studentIds);
	}

	@Override
	public Map<Long, Long> getUserIdStudentIdMap(Collection<Long> userIds, Long orgId) {
		return orgStudentsDao.getUserIdStudentIdMap(userIds, orgId);
	}

	@Override
	public OrgStudent getByUserId(Long orgId, Long userId, String... props) {
		return orgStudentsDao.getStudentByUserId(orgId, userId, props);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<StudentInfoDto> getAndUpdateOrgStudentByMobile(Long orgId, String mobile, String name, String weinOpenId) throws BussinessException {
		List<OrgStudent> students = orgStudentsDao.getStudentByMobileAndOrgId(orgId, mobile, Integer.valueOf(0));
		List<StudentInfoDto> result = Lists.newArrayList();
		if (students != null && !students.isEmpty()) {
			for (OrgStudent student : students) {
				result.add(getResult(student));
				String weixin = student.getWeixin();
				// The update writes name, weixin and updateTime, but only when the open id
				// differs. weinOpenId must not be null here.
				if (!weinOpenId.equals(weixin)) {
					student.setWeixin(weinOpenId);
					student.setUpdateTime(new Date());
					orgStudentsDao.update(student, "name", "weixin", "updateTime");
				}
			}
		}

		log.info("Fans sync log ={}", weinOpenId);
		// 找到fans并且把已删除的恢复为正常
		Fans fans = fansDao.getByOpenId(weinOpenId);
		if (fans != null && fans.getIsDel() == DataStatus.DELETE.getValue()) {
			fans.setIsDel(DataStatus.NORMAL.getValue());
			log.info("Fans change log ={}", fans);
			fansDao.update(fans, "isDel");
		}
		return result;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<StudentInfoDto> getAndUpdateOrgStudentesByMobile(Long orgId, String mobile, String name, String weinOpenId) throws BussinessException {
		List<OrgStudent> students = orgStudentsDao.getStudentByMobileAndOrgId(orgId, mobile, Integer.valueOf(0));
		List<StudentInfoDto> result = Lists.newArrayList();
		if (students != null && !students.isEmpty()) {
			for (OrgStudent student : students) {
				result.add(getResult(student));
				String weixin = student.getWeixin();
				if (!weinOpenId.equals(weixin)) {
					student.setWeixin(weinOpenId);
					student.setUpdateTime(new Date());
					orgStudentsDao.update(student, "name", "weixin", "updateTime");
				}
			}

			log.info("Fans sync log ={}", weinOpenId);
			// 找到fans并且把已删除的恢复为正常
			Fans fans = fansDao.getByOpenId(weinOpenId);
			if (fans != null && fans.getIsDel() == DataStatus.DELETE.getValue()) {
				fans.setIsDel(DataStatus.NORMAL.getValue());
				fansDao.update(fans, "isDel");
			}
			return result;
		} else {
			throw new BussinessException(CommonErrorCode.NOT_FOUND, "绑定失败，您所填写的手机号不是学员手机号");
		}

	}

	/**
	 * Copies the entity to a dto and sets studentId explicitly, because the entity names that
	 * field id.
	 */
	private StudentInfoDto getResult(OrgStudent student) {
		StudentInfoDto result = new StudentInfoDto();
		BeanUtils.copyProperties(student, result);
		// 用于接收学员id
		result.setStudentId(student.getId());
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public StudentInfoDto getOrgStudentByMobile(Long orgId, String mobile) {
		OrgStudent student = orgStudentsDao.getStudentByMobileAndOrgId(orgId, mobile);
		StudentInfoDto result = null;
		if (student != null) {
			result = new StudentInfoDto();
			BeanUtils.copyProperties(student, result);
		}
		return result;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<StudentInfoDto> getAndUpdateOrgStudentByOpenId(Long orgId, String weixinOpenId) {
		// Returns a dto for each student bound to the open id, with className listing the active
		// courses' names.
		List<OrgStudent> students = orgStudentsDao.getStudentByOpenIdAndOrgId(orgId, weixinOpenId);
		List<StudentInfoDto> result = Lists.newArrayList();
		if (students != null && !students.isEmpty()) {
			StudentInfoDto item = null;
			for (OrgStudent student : students) {
				item = new StudentInfoDto();
				BeanUtils.copyProperties(student, item);
				item.setStudentId(student.getId());
				item.setClassName(getClassName(orgId, student.getUserId()));
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Called with a user id. It joins the names of the active enrolled courses with commas and
	 * returns 未报班 when there are none.
	 */
	private String getClassName(Long orgId, Long studentId) {
		List<OrgStudentCourse> courses = orgStudentCourseDao.getOrgCourseIds(orgId, studentId, Integer.valueOf(0), null);
		String name = "";
		if (courses != null && !courses.isEmpty()) {
			Collection<Long> courseIds = Lists.newArrayList();
			for (OrgStudentCourse course : courses) {
				courseIds.add(course.getCourseId());
			}
			List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, "id", "name");
			if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(courseList)) {
				List<String> courseNameList = Lists.newArrayList();
				for (OrgCourse orgCourse : courseList) {
					courseNameList.add(orgCourse.getName());
				}
				if (courseNameList.size() > 0) {
					name = StringUtils.join(courseNameList, ",");
				}
			}
		}
		return StringUtils.isNotBlank(name) ? name : "未报班";
	}

	@Override
	@Transactional(readOnly = true)
	public StudentInfoDto getBasicStudentInfo(Long studentId, Long orgId, boolean hideMobile) {
		Preconditions.checkArgument(studentId != null, "studentId is null");
		OrgStudent orgStudent = orgStudentsDao.getById(studentId);
		if (orgStudent != null && orgStudent.getOrgId().longValue() == orgId.longValue()) {
			StudentInfoDto dto = new StudentInfoDto();

			dto.setAvatarUrl(getAvtarUrl(orgStudent));
			dto.setStudentId(studentId);
			if (StringUtils.isBlank(orgStudent.getName())) {
				if (StringUtils.isBlank(orgStudent.getNickName())) {
					dto.setName(MaskUtil.maskMobile(orgStudent.getMobile()));
				} else {
					dto.setName(orgStudent.getNickName());
				}
			} else {
				dto.setName(orgStudent.getName());
			}
			// A showMobile containing * is already masked. When hiding it is used as is, and when
			// showing the real mobile is used instead. A plain showMobile is masked or shown
			// directly.
			if (hideMobile) {
				if (StringUtils.isNotBlank(orgStudent.getShowMobile())) {
					if (orgStudent.getShowMobile().contains("*")) {
						dto.setMobile(orgStudent.getShowMobile());
					} else {
						dto.setMobile(MaskUtil.maskMobile(orgStudent.getMobile()));
					}
				} else {
					dto.setMobile(MaskUtil.maskMobile(orgStudent.getMobile()));
				}
			} else {
				if (StringUtils.isNotBlank(orgStudent.getShowMobile())) {
					if (orgStudent.getShowMobile().contains("*")) {
						dto.setMobile(orgStudent.getMobile());
					} else {
						dto.setMobile(orgStudent.getShowMobile());
					}
				} else {
					dto.setMobile(orgStudent.getMobile());
				}
			}

			// The current login's cascade permission is applied on top of hideMobile, so either
			// one can force masking.
			if (!txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId())) {
				dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
				dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
			}
			dto.setLessonStatus(orgStudent.getLessonStatus());
			return dto;
		} else {
			throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
		}
	}

	/**
	 * Avatar lookup in order: the org storage avatar, then the WeChat fan's head image by open id,
	 * then the platform Student avatar, and finally a fixed default image.
	 */
	private String getAvtarUrl(OrgStudent orgStudent) {
		String avatarUrl = null;
		Long avatarId = orgStudent.getAvatar();
		String openId = orgStudent.getWeixin();

		if (avatarId != null && avatarId > 0) {
			OrgStorage orgStorage = orgStorageDao.getById(avatarId);
			if (orgStorage != null) {
				avatarUrl = StorageUtil.constructUrl(orgStorage.getFid(), orgStorage.getSn(), orgStorage.getMimeType());
			}
		}

		if (StringUtils.isBlank(avatarUrl) && StringUtils.isNotBlank(openId)) {
			Fans fans = fansDao.getByOpenId(openId);
			if (fans != null) {
				avatarUrl = fans.getHeadImgUrl();
			}
		}

		if (StringUtils.isBlank(avatarUrl)) {
			Student student = studentDao.getByUserId(orgStudent.getUserId());
			if (student != null) {
				Integer stuAvatarId = student.getAvatar();
				if (stuAvatarId != null && stuAvatarId > 0) {
					Storage storage = storageDao.getStorageById(stuAvatarId.longValue());
					if (storage != null) {
						avatarUrl = StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
					}
				}
			}
		}

		if (StringUtils.isBlank(avatarUrl)) {
			avatarUrl = "https://img.example/default_student_avatar.png";
		}
		return avatarUrl;
	}

	@Override
	@Transactional(readOnly = true)
	public List<OrgStudent> searchHasMobileConsulter(PageDto pageDto, String format, String value) {
		List<OrgStudent> students = orgStudentsDao.searchHasMobileConsulter(pageDto, format, value);
		log.debug("students:{}", students);
		return students;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<Long, StudentInfoReponseDto> getUserIdStudentDtoMap(Collection<Long> userIds, Long orgId) {
		log.debug("getUserIdStudentDtoMap={},{}", userIds, orgId);
		Map<Long, OrgStudent> studentMap = orgStudentsDao.getStudentMap(userIds, orgId);
		log.debug("getUserIdStudentDtoMap={}", studentMap);
		Map<Long, String> avatarMap = studentApiService.batchGetStudentAvatarUrl(studentMap.values());
		Map<Long, StudentInfoReponseDto> response = Maps.newHashMap();
		for (Long userId : studentMap.keySet()) {
			StudentInfoReponseDto dto = new StudentInfoReponseDto();
			OrgStudent student = studentMap.get(userId);
			if (student != null) {
				dto.setStudentId(student.getId());
				dto.setStudentUserId(userId);
				dto.setMobile(getMobile(student, false));
				dto.setName(getName(student));
				dto.setAvatarUrl(avatarMap.get(student.getId()));
				dto.setWeixin(student.getWeixin());
			}
			response.put(userId, dto);
		}
		return response;
	}

	@Override
	@DataAuthority(resourceTypes = { RequestSourceDesc.STUDENT_LIST })
	public List<StudentStatusStatistics> getStudentStatusStatisticsByOrgId(Long orgId) {
		boolean needDataAuthority = false;
		Integer cascadeId = null;
		List<Long> studentIds = Lists.newArrayList();

		// Under the DataAuthority aspect, a caller whose role may not see the full list is limited
		// to students in their own courses plus students they teach.
		boolean canAccess = RequestSourceDesc.STUDENT_LIST.canAccess("getStudentStatusStatisticsByOrgId", getClass(), Long.class);
		if (!canAccess) {
			AccountRoleType accountRoleType = RequestSourceDesc.STUDENT_LIST.getAccountRoleType();
			log.info(" can not access in getStudentStatusStatisticsByOrgId and accountRoleType is : {} ", accountRoleType);
			cascadeId = accountRoleType.getCascadeId();
			List<Long> courseIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, null, null);

			// 计算出所有该班主任所带课程的学员
			List<Long> allCourseStudnetIds = orgStudentCourseDao.getStudentIdsByCourseIds(orgId, courseIds);
			if (GenericsUtils.notNullAndEmpty(allCourseStudnetIds)) {
				studentIds.addAll(allCourseStudnetIds);
			}
			// 再加上是任课教师的学员
			Set<Long> isTeacherIds = this.getTeacherUserIds(orgId, cascadeId);
			if (GenericsUtils.notNullAndEmpty(isTeacherIds)) {
				studentIds.addAll(isTeacherIds);
			}
			needDataAuthority = true;
		}

		List<StudentStatusStatistics> statisticses = null;
		try {
			// Counts per status come from the search index. If that fails, default buckets are
			// filled from database counts by summing each bucket's sub-statuses.
			statisticses = solrStudentQuery.queryCountByStatus(orgId, needDataAuthority, studentIds, cascadeId);
			return statisticses;
		} catch (Exception e) {
			log.error("[Solr] query exception.", e);
			statisticses = StudentStatusStatistics.getDefaut();
			Map<Integer, Integer> ret = orgStudentsDao.getStatisticsByLessonStatus(orgId.intValue(), needDataAuthority, studentIds, cascadeId);
			for (StudentStatusStatistics stat : statisticses) {
				List<Integer> status = StudentLessonStatus.findSubStatus(stat.getStatus());
				log.info("status :{} and statusList are :{} ", status);
				stat.setNumberFromMap(ret, status);
			}
			log.info("Success==={}", statisticses);
			return statisticses;
		}
	}

	/**
	 * Name fallback: the name, then the nick name, then the masked mobile.
	 */
	private String getName(OrgStudent student) {
		if (StringUtils.isNoneBlank(student.getName())) {
			return student.getName();
		}

		if (StringUtils.isNoneBlank(student.getNickName())) {
			return student.getNickName();
		}

		return MaskUtil.maskMobile(student.getMobile());
	}

	/**
	 * A showMobile containing * is masked, so the real mobile is used, masked only on request.
	 * Otherwise showMobile is returned, and a blank one is returned as it is.
	 */
	private String getMobile(OrgStudent student, boolean mask) {
		if (StringUtils.isNoneBlank(student.getShowMobile()) && student.getShowMobile().contains("*")) {
			return mask ? MaskUtil.maskMobile(student.getMobile()) : student.getMobile();
		} else {
			return mask ? MaskUtil.maskMobile(student.getShowMobile()) : student.getShowMobile();
		}
	}

	/**
	 * Creates the student's system backlog from nextRemindTime, using it for both the end and the
	 * remind time. It throws if the lookup already finds one for the student, and does nothing
	 * when no remind time is set.
	 */
	private void addSysBacklog(Long orgId, OrgStudent student, Long consultUserId) {
		log.info("addSysBacklog---------orgId={}, student={}，consultUserId={}", orgId, student, consultUserId);
		List<TxBacklog> list = txBacklogDao.getBacklogByStudentIdAndOrgId(student.getId(), orgId, false, "id");
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(list)) {
			throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "已存在未过期的正式学员系统待办事项");
		}
		if (student.getNextRemindTime() != null && student.getNextRemindTime().getTime() > 0) {
			TxBacklog txBacklog = new TxBacklog();
			txBacklog.setOrgId(orgId);
			txBacklog.setStudentId(student.getId());
			if (null != consultUserId && consultUserId > 0) {
				txBacklog.setConsultUserId(consultUserId);
			}
			txBacklog.setContent("跟进客户: " + (StringUtils.isNotBlank(student.getName()) ? student.getName() : "匿名学生"));
			txBacklog.setCreateTime(new Date());
			txBacklog.setUpdateTime(new Date());
			txBacklog.setIsSys(BizConf.TRUE);
			txBacklog.setCascadeId(student.getAddCascadeId());

			txBacklog.setEndTime(student.getNextRemindTime());
			txBacklog.setRemindTime(student.getNextRemindTime());

			// The backlog must be saved first so its generated id can be given to the participant
			// row.
			txBacklogDao.save(txBacklog, false);

			// The participant is the current login's cascade id, with zero filled in for the org
			// account.
			TxbacklogParticipant txbacklogParticipan = new TxbacklogParticipant(txBacklog.getId(), orgId, TianxiaoMContext.getTXCascadeIdLongZeroFill());
			txBacklogParticipantDao.save(txbacklogParticipan);
			log.info("addSysBacklog--------txBacklog={}", txBacklog);
		}
	}

	@Override
	public void updateSysBacklog(Long orgId, OrgStudent student, Long consulterId) {
		log.info("updateSysBacklog-------orgId={},student={},consulterId={}", orgId, student, consulterId);
		List<TxBacklog> list = null;
		if (null != consulterId && consulterId > 0) {
			list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consulterId, orgId, false);
			if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(list)) {
				TxBacklog txBacklog = list.get(0);
				if (student.getNextRemindTime() == null) {
					txBacklogDao.delById(txBacklog.getId());
				} else {
					txBacklog.setStudentId(student.getId());
					txBacklog.setContent("跟进客户: " + (StringUtils.isNotBlank(student.getName()) ? student.getName() : "匿名学生"));
					txBacklog.setEndTime(student.getNextRemindTime());
					txBacklog.setRemindTime(student.getNextRemindTime());
					txBacklog.setUpdateTime(new Date());
					txBacklogDao.update(txBacklog, false);
				}
			} else {
				if (student.getNextRemindTime() != null) {
					addSysBacklog(orgId, student, consulterId);
				}

			}
		} else {
			list = txBacklogDao.getBacklogByStudentIdAndOrgId(student.getId(), orgId, false);
			if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(list)) {
				TxBacklog txBacklog = list.get(0);
				log.info("[TxBackLogList] txBacklog param:{}, student nextRemindTime param:{}", txBacklog, student.getNextRemindTime());
				if (student.getNextRemindTime() == null) {
					txBacklogDao.delById(txBacklog.getId());
				} else if (txBacklog.getEndTime().getTime() != student.getNextRemindTime().getTime()) {
					txBacklog.setContent("跟进客户: " + (StringUtils.isNotBlank(student.getName()) ? student.getName() : "匿名学生"));
					txBacklog.setEndTime(student.getNextRemindTime());
					txBacklog.setRemindTime(student.getNextRemindTime());
					txBacklog.setUpdateTime(new Date());
					txBacklogDao.update(txBacklog, false);
				}
			} else {

				if (student.getNextRemindTime() != null) {
					// A new backlog is linked to the first consult user of the student, if there
					// is one.
					List<TxConsultUser> consultUserList = txConsultUserDao.lookByStudentId(orgId, student.getId(), "id");
					if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(consultUserList)) {
						consulterId = consultUserList.get(0).getId();
					}
					addSysBacklog(orgId, student, consulterId);
				}
			}

		}

	}

	@Override
	public void updateSysBacklogForConsulter(Long orgId, TxConsultUser consultUser) {
		TxBacklog txBacklog = null;
		List<TxBacklog> backlogByConsulterIdAndOrgId = txBacklogDao.getBacklogByConsulterIdAndOrgId(consultUser.getId(), orgId, false);
		log.info("[TxBackLogList] txBacklog param:{}, consultUser nextRemindTime param:{}", backlogByConsulterIdAndOrgId, consultUser.getNextRemindTime());
		if (GenericsUtils.notNullAndEmpty(backlogByConsulterIdAndOrgId)) {
			txBacklog = backlogByConsulterIdAndOrgId.get(0);
			if (consultUser.getNextRemindTime() == null) {
				txBacklogDao.delById(txBacklog.getId());
			} else if (txBacklog.getEndTime().getTime() != consultUser.getNextRemindTime().getTime()) {
				addOrUpdateSysBackForConsult(consultUser, txBacklog);
			}
		} else {
			log.info("not have record ");
			if (consultUser.getNextRemindTime() != null) {
				txBacklog = new TxBacklog();
				addOrUpdateSysBackForConsult(consultUser, txBacklog);
			}
		}
	}

	/**
	 * Used for both insert and update. isSave is fixed before saveOrUpdate assigns an id, so only
	 * a new backlog gets a participant row. A null cascade id on the consult user is stored as 0.
	 */
	public void addOrUpdateSysBackForConsult(TxConsultUser consultUser, TxBacklog txBacklog) {
		boolean isSave = false;
		if (txBacklog.getId() == null) {
			isSave = true;
		}
		txBacklog.setConsultUserId(consultUser.getId());
		txBacklog.setContent("跟进线索: " + (StringUtils.isNotBlank(consultUser.getName()) ? consultUser.getName() : "匿名线索"));
		txBacklog.setEndTime(consultUser.getNextRemindTime());
		txBacklog.setIsSys(BizConf.TRUE);
		txBacklog.setCascadeId(consultUser.getCascadeId() == null ? 0 : consultUser.getCascadeId().intValue());
		txBacklog.setOrgId(consultUser.getOrgId());
		txBacklog.setEndTime(consultUser.getNextRemindTime());
		if (txBacklog.getId() == null) {
			txBacklog.setCreateTime(new Date());
		}
		txBacklog.setRemindTime(consultUser.getNextRemindTime());
		txBacklog.setUpdateTime(new Date());
		txBacklogDao.saveOrUpdate(txBacklog);
		if (isSave) {
			TxbacklogParticipant txbacklogParticipan = new TxbacklogParticipant(txBacklog.getId(), consultUser.getOrgId(), TianxiaoMContext.getTXCascadeIdLongZeroFill());
			txBacklogParticipantDao.save(txbacklogParticipan);
		}
		log.info("add backlog : {} ", txBacklog);
	}

	/**
	 * Detaches backlogs from a student being deleted. With a consult user, only its backlogs
	 * pointing at this student are unlinked, and those not yet ended take the consult user's name
	 * and remind time. Without one, all the student's backlogs are unlinked and flagged as
	 * deleted.
	 */
	private void delSysBacklog(Long orgId, OrgStudent student, TxConsultUser consulterUser) {
		log.info("delSysBacklog-------orgId={},student={},consulterUser={}", orgId, student, consulterUser);
		List<TxBacklog> list = null;
		if (null != consulterUser) {
			list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consulterUser.getId(), orgId, null);
			if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(list)) {
				for (TxBacklog txBacklog : list) {
					if (null != txBacklog && txBacklog.getStudentId().longValue() == student.getId().longValue()) {
						txBacklog.setStudentId(0L);
						if (!txBacklog.getEndTime().before(new Date())) {
							txBacklog.setContent("跟进客户: " + (StringUtils.isNotBlank(consulterUser.getName()) ? consulterUser.getName() : "匿名学生"));
							txBacklog.setEndTime(consulterUser.getNextRemindTime());
							txBacklog.setRemindTime(consulterUser.getNextRemindTime());
						}
						txBacklog.setUpdateTime(new Date());
						txBacklogDao.update(txBacklog, false);
					}
				}
			}
		} else {
			list = txBacklogDao.getBacklogByStudentIdAndOrgId(student.getId(), orgId, null);
			if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(list)) {
				for (TxBacklog txBacklog : list) {
					if (null != txBacklog) {
						txBacklog.setStudentId(0L);
						txBacklog.setDelStatus(BizConf.TRUE);

						txBacklog.setUpdateTime(new Date());
						txBacklogDao.update(txBacklog, false);
					}
				}
			}
		}

	}

	@Override
	public List<StudentInfoDto> listOrgStudentByMobile(Long orgId, String mobile) {
		// studentId on each dto carries the student's user id, not the OrgStudent id.
		List<OrgStudent> students = orgStudentsDao.getStudentByMobileAndOrgId(orgId, mobile, Integer.valueOf(9999));
		List<StudentInfoDto> result = new ArrayList<StudentInfoDto>();
		if (students != null) {
			for (OrgStudent stu : students) {
				StudentInfoDto dto = new StudentInfoDto();
				BeanUtils.copyProperties(stu, dto);
				dto.setStudentId(stu.getUserId());
				dto.setName(stu.getName());
				result.add(dto);
			}
		}
		return result;
	}

	@Override
	public void updateStudentNextRemindTime(Integer orgId, Long studentId, Long nextRemindTime) {
		if (nextRemindTime != null && nextRemindTime > TianXiaoConstant.MAX_TIMESTAMP_CALEN.getTime().getTime()) {
			throw new ParameterException(CommonErrorCode.PARAM_ERROR, "下次提醒时间超过最大范围(2037-1-1)了");
		}
		OrgStudent student = orgStudentsDao.getById(studentId);
		if (student != null && student.getOrgId().intValue() == orgId.intValue()) {
			if (nextRemindTime != null && nextRemindTime > 0) {
				student.setNextRemindTime(new Date(nextRemindTime));
			} else {
				student.setNextRemindTime(null);
			}
			// Only nextRemindTime is written. updateWithDefaultVal lets a null clear the column.
			orgStudentsDao.updateWithDefaultVal(student, "nextRemindTime");
			updateSysBacklog(orgId.longValue(), student, null);
		} else {
			throw new PermissionException();
		}

	}

	@Override
	public List<Long> getStudentidsByCourseIds(Long orgId, List<Long> courseIds) {
		return orgStudentCourseDao.getStudentIdsByCourseIds(orgId.longValue(), courseIds);
	}

	@Override
	public List<StudentInfoDto> listOrgStudentByMobiles(Long orgId, List<String> mobile) {
		// As in listOrgStudentByMobile, studentId carries the user id.
		List<OrgStudent> students = orgStudentsDao.getOrgStudents(orgId, mobile);
		List<StudentInfoDto> result = new ArrayList<StudentInfoDto>();
		if (students != null) {
			for (OrgStudent stu : students) {
				StudentInfoDto dto = new StudentInfoDto();
				BeanUtils.copyProperties(stu, dto);
				dto.setStudentId(stu.getUserId());
				dto.setName(stu.getName());
				result.add(dto);
			}
		}
		return result;
	}

	@Override
	public void updateSolr(Long id) {
		OrgStudent stu = orgStudentsDao.getById(id);
		updateSolr(stu);
	}

	/**
	 * Index update errors are logged and swallowed, so a database change is never undone by an
	 * index failure.
	 */
	void updateSolr(OrgStudent orgStudent) {
		if (orgStudent == null) {
			return;
		}
		try {
			crmStudentQuery.updateOldRow(orgStudent.toSolrMap());
			log.info("solr - student - update - end - orgStudent:{}", orgStudent);
		} catch (Exception e) {
			log.error("solr - student - update - exception", e);
		}
	}


	@Override
	public ArrayListMultimap<String, StudentInfoDto> getStudentMap(Long orgId, List<String> mobiles) {
		List<OrgStudent> students = orgStudentsDao.getOrgStudents(orgId, mobiles);
		ArrayListMultimap<String, StudentInfoDto> result = ArrayListMultimap.create();
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(students)) {
			for (OrgStudent stu : students) {
				StudentInfoDto dto = new StudentInfoDto();
				BeanUtils.copyProperties(stu, dto);
				dto.setStudentId(stu.getUserId());
				dto.setName(stu.getName());
				result.put(dto.getMobile(), dto);
			}
		}
		return result;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public boolean passTo(long orgId, long studentId, Integer cascadeId, Integer loginId) {
		// cascadeId、loginId为空时按0处理
		cascadeId = cascadeId == null ? 0 : cascadeId;
		loginId = loginId == null ? 0 : loginId;
		OrgStudent student = this.orgStudentsDao.getById(studentId, new String[0]);
		if ((student == null) || (!student.getOrgId().equals(Long.valueOf(orgId)))
				|| (student.getDelStatus() != DeleteStatus.NORMAL.getValue())) {
			throw new ParameterException("学员不存在或已被删除");
		}
		AccountRoleType roleType = this.txAccountHelpService.findAccountRoleType(orgId, loginId.intValue());
		// A role under data authority may pass on only students it added itself.
		if ((roleType.needDataAuthority()) && (!loginId.equals(student.getAddCascadeId()))) {
			throw new ParameterException("您没有该操作的权限，学生顾问才能转交学员");
		}
		try {
			student.setAddCascadeId(cascadeId);
			log.info("Org={} Pass student={} from cascadeId={} to cascadeId={}", new Object[] {Long.valueOf(orgId), Long.valueOf(studentId), student.getAddCascadeId(), cascadeId});
			// The linked consult user, which is created if absent, is moved to the new account so
			// leads and students stay with the same owner.
			TxConsultUser consultUser = this.apiService.getConsultUserByStudent(student);
			if (consultUser == null) {
				consultUser = new TxConsultUser();

				consultUser.setStudentId(studentId);
				consultUser.setOrgId(orgId);
				consultUser.setWeixinOpenId(student.getWeixin());
				consultUser.setMobile(student.getMobile());
				consultUser.setCascadeId((long) cascadeId.intValue());
				this.apiService.saveConsultUser(consultUser);
			} else {
				consultUser.setCascadeId((long) cascadeId.intValue());
				this.apiService.updateConsultUser(consultUser, Boolean.valueOf(false));
			}
			this.orgStudentsDao.update(student, new String[0]);
			String senderName = this.accountApiService.getAccountName(orgId, (long) loginId.intValue());
			// A system comment names the sender and the receiver. The receiver then gets a
			// RECEIVE_STUDENT notice that links to the student detail.
			this.commentAPIService.saveByStudentPassTo(student, senderName,
					this.accountApiService.getAccountName(orgId, (long) cascadeId.intValue()));
			log.info("[Notice] Pass student notice,orgId={},studentId={}", Long.valueOf(orgId), Long.valueOf(studentId));
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("student_id", Long.valueOf(studentId));
			NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.RECEIVE_STUDENT,
					ActionUtil.getAction("action_to_crm_student_detail", param));
			notice.setTip(PushTipFactory.getStudentTransferTip(senderName, student.getName(), student.getMobile()));
			notice.setPushTitle("学员分配");
			this.consultMessageService.sendNotice(orgId, cascadeId, notice);
			return true;
		} catch (Exception e) {
			log.info("can not send notify to user:{} ", cascadeId);
			log.error("error : {} ", e);
			// Marking rollback-only undoes the owner change, consult user and comment even though
			// the method returns normally.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}
		return false;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public boolean batchPassTo(long orgId, Collection<Long> studentIds, int fromCascadeId, int toCascadeId) {
		for (Long studentId : studentIds) {
			boolean result = passTo(orgId, studentId.longValue(), Integer.valueOf(toCascadeId), Integer.valueOf(fromCascadeId));
			if (!result) {
				throw new ParameterException("数据已过期,请刷新页面后重新操作.");
			}
		}
		return true;
	}

	@Override
	public SignupStudentTypeResponseDto isOldSignupStudent(Long orgId, Long oldStudentId, String mobile, String name) {
		OrgStudent newStudent = orgStudentsDao.getStudentByMobileAndName(orgId, mobile, name);
		SignupStudentTypeResponseDto dto = new SignupStudentTypeResponseDto();
		if (oldStudentId == null || oldStudentId.intValue() == 0) {
			if (newStudent != null) {
				//该学员在校区存在
				dto.setStudentId(newStudent.getId());
				dto.setType(SignupStudentType.OLD_STUDENT.getCode());
			} else {
				//该学员在校区不存在
				dto.setStudentId(null);
				dto.setType(SignupStudentType.NEW_STUDENT.getCode());
			}
		} else {
			OrgStudent oldStudent = orgStudentsDao.getById(oldStudentId, new String[0]);
			if (oldStudent != null) {
				if (newStudent != null) {
					// A match that is the same student is still NEW_STUDENT with that id. A match
					// that is a different student is OLD_STUDENT with the matched id.
					if (oldStudent.getId().intValue() == newStudent.getId().intValue()) {
						//同一个学员
						dto.setStudentId(oldStudent.getId());
						dto.setType(SignupStudentType.NEW_STUDENT.getCode());
					} else {
						//手机号存在但是不是原来那个
						dto.setStudentId(newStudent.getId());
						dto.setType(SignupStudentType.OLD_STUDENT.getCode());
					}
				} else {
					// When only one of name and mobile was edited, the old id is kept and
					// needUserCheck is set to 1 so the client asks the user to confirm. When both
					// were edited, the result is treated as a brand-new student.
					if (name.equals(oldStudent.getName()) || mobile.equals(oldStudent.getMobile())) {
						//手机号 名称 只修改了一个
						dto.setStudentId(oldStudentId);
						dto.setType(SignupStudentType.NEW_STUDENT.getCode());
						//标识，需要进行确认
						dto.setNeedUserCheck(1);
					} else {
						//手机号 姓名全部修改了，直接新增
						dto.setStudentId(null);
						dto.setType(SignupStudentType.NEW_STUDENT.getCode());
					}

				}
			} else {
				//传入的id不存在，则直接新生
				dto.setStudentId(null);
				dto.setType(SignupStudentType.NEW_STUDENT.getCode());
			}
		}

		// The avatar is the org storage image, falling back to AvatarUtil's per-student avatar.
		if (dto.getStudentId() != null) {
			OrgStudent orgStudent = orgStudentsDao.getById(dto.getStudentId(), new String[0]);
			if (orgStudent != null) {
				if (orgStudent.getAvatar() != null) {
					OrgStorage storage = orgStorageDao.getById(orgStudent.getAvatar().intValue());
					if (storage != null) {
						String url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
						dto.setStudentAvatar(url);
					}
				}
				if (dto.getStudentAvatar() == null) {
					dto.setStudentAvatar(AvatarUtil.getUserAvatar(orgStudent.getId()));
				}
			}
		}
		return dto;
	}

	@Override
	public Long getStudentId(Long orgId, String name, String mobile) {
		OrgStudent newStudent = orgStudentsDao.getStudentByMobileAndName(orgId, mobile, name);
		if (newStudent != null) {
			return newStudent.getId();
		}
		return null;
	}

	@Override
	public String StudentAvatar(Long studentId) {
		String result = "";
		OrgStudent orgStudent = orgStudentsDao.getById(studentId, new String[0]);
		if (orgStudent != null && orgStudent.getAvatar() != null) {
			OrgStorage storage = orgStorageDao.getById(orgStudent.getAvatar().intValue());
			if (storage != null) {
				result = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
			}
		}
		if (StringUtils.isEmpty(result)) {
			result = AvatarUtil.getUserAvatar(studentId);
		}
		return result;
	}
}
