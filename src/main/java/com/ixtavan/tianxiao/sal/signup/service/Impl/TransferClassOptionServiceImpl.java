/*
 * Builds the data a class-transfer screen needs for one student and checks a transfer request
 * before it runs. getTransferOption reads the class's course record, the student's consumption
 * statistics from the kexiao API, the paid signup orders that still have unarranged lessons, and
 * the student's not-yet-started lessons in the class that carry no sign status beyond unsigned,
 * sorted by lesson number. checkTransferParam validates each requested order and lesson and
 * reports any failure by throwing, so it returns true whenever it returns at all.
 * delStudentLessons removes a student from lessons together with their signup-course lesson links.
 */
package com.ixtavan.tianxiao.sal.signup.service.Impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.CourseApiService;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoSignupCourseStat;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.signup.dto.TransferClassOption;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferLessonInfoDto;
import com.ixtavan.tianxiao.sal.signup.service.TransferClassOptionService;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.NumberUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransferClassOptionServiceImpl implements TransferClassOptionService{
	
	private static final Logger log = LoggerFactory.getLogger(TransferClassOptionServiceImpl.class);

	@Autowired
	private OrgStudentLessonDao studentLessonDao;
	
	@Autowired
	private OrgClassLessonDao classLessonDao;
	
	@Autowired
	private OrgStudentDao studentDao;
	
	@Autowired
	private OrgSignupCourseLessonDao signupCourseLessonDao;
	
	@Autowired
	private KexiaoApiService kexiaoApiService;
	
	@Autowired
	private OrgSignupCourseDao signupCourseDao;
	
	@Autowired
	private OrgCourseDao courseDao;
	
	@Autowired
	private OrgLessonSignDao orgLessonSignDao;
	
	@Autowired
	private CourseApiService courseApiService;
	
	@Autowired
	private AccountApiService accountApi;
	
	@Autowired
	private OrgLessonSignDao lessonSignDao;
	
	
	/**
	 * Assembles the option in a fixed order: course stat first, because fillSignupOrders needs its
	 * courseId, then lessons, because lessonNumber is taken from the lessons list once it is
	 * filled.
	 */
	@Override
	public TransferClassOption getTransferOption(long orgId, long studentId,long classId) {
		TransferClassOption option = new TransferClassOption();
		// Only the student's userId is used below; every later query is keyed by userId, not by
		// the student row id.
		OrgStudent student = studentDao.getById(studentId, "userId", "id");
		if (student == null) {
			throw new ParameterException(CommonErrorCode.PARAM_ERROR,"学员不存在或");
		}
		TransferClassOption.CourseStat stat = getStat(orgId, classId);
		KexiaoStatistics statistics = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, student.getUserId(),
				classId);
		stat.setTotalNumber(statistics.getBuyNumber());
		stat.setFinishNumber(statistics.getKexiaoNumber());
		stat.setTotalLeftNumber(statistics.getLeftNumber());
		
		stat.setLeftAmount(statistics.getLeftAmount());
		
		// Differs from totalLeftNumber: it counts bought lessons not yet arranged normally, e.g.
		// buy 20 and arranged 12 gives 8 lessons still free to move.
		stat.setLeftNumber(statistics.getBuyNumber() - statistics.getArrangeNormalNumber());
		
		option.setCourseStat(stat);
		
		// Uses stat's courseId, so for a one-to-one class the parent course's orders are searched.
		fillSignupOrders(option, orgId, student.getUserId(), stat.getCourseId());
		
		fillStudentLessons(option, orgId, student.getUserId(), classId);
		// Counts only the lessons fillStudentLessons actually added, not every unstarted lesson of
		// the class.
		stat.setLessonNumber(option.getLessons().size());
		return option;
	}
	
	private TransferClassOption.CourseStat getStat(long orgId,long classId){
		// The class is itself stored as a course row, so it is read by classId.
		OrgCourse orgCourse = courseDao.getById(classId,new String[]{});
		TransferClassOption.CourseStat stat = new TransferClassOption.CourseStat();
		stat.setCourseType(orgCourse.getCourseType());
		stat.setCourseName(orgCourse.getName());
		// Orders of a one-to-one class are placed against its parent course, so the parent id
		// becomes courseId while classId keeps the row's own id.
		if(CourseTypeEnum.isOneToOne(orgCourse.getCourseType())) {
			stat.setCourseId(orgCourse.getParentId());
		}else{
			stat.setCourseId(orgCourse.getId());
		}
		stat.setClassId(orgCourse.getId());
		
		stat.setChargeUnit(orgCourse.getChargeUnit());
		stat.setChargeMode(orgCourse.getChargeUnit());
		String name = null;
		// A null or negative cascadeId skips the account lookup, and a blank name falls back to a
		// fixed placeholder label.
		if (orgCourse.getCascadeId() != null && orgCourse.getCascadeId() >=0) {
			name = accountApi.getAccountName(orgId, orgCourse.getCascadeId().longValue());
		}
		if(StringUtils.isBlank(name)) {
			name = "未分配";
		}
		stat.setHeadTeacher(name);
		return stat;
	}

	private void fillSignupOrders(TransferClassOption option, long orgId,long userId, long courseId){
		// Only orders in PAY_SUCCESS status are considered.
		List<OrgSignupCourse> signupCourseList = signupCourseDao.getByCourseIdAndStudentId(orgId, userId, courseId,SignupCourseStatus.PAY_SUCCESS);
		Map<Long, OrgSignupCourse> signupCourseMap = CollectionHelper.toIdMap(signupCourseList);
		Map<Long, KexiaoSignupCourseStat> courseStatMap = kexiaoApiService.queryKexiaoStatBySignUpCourseIds(signupCourseList);
		Set<Long> keySet = courseStatMap.keySet();
		for (Long id : keySet) {
			KexiaoSignupCourseStat stat = courseStatMap.get(id);
			// Example: buyNumber 10 and arrangeNormalNumber 7 give 3 left, so the order is listed;
			// arranged 10 gives 0 and the order is skipped.
			long orderLeftNumber = stat.getBuyNumber() - stat.getArrangeNormalNumber();
			long orderLeftAmount = stat.getBuyAmount() - stat.getArrangeNormalAmount();
			if (orderLeftNumber <= 0) {
				continue;
			}
			OrgSignupCourse signupCourse = signupCourseMap.get(id);
			// The order is identified by its purchase id from the kexiao stat, while the creation
			// time comes from the signup course row with the same key.
			option.addSignupCourse(stat.getPurchaseId(), orderLeftNumber, signupCourse.getCreateTime(),orderLeftAmount);
		}
	}

	private  void fillStudentLessons(TransferClassOption option, long orgId, long userId, long classId){
		// Only lessons in UN_START status are candidates for transfer.
		List<OrgStudentLesson> lessons = studentLessonDao.getByUserIdAndClassId(orgId, userId, classId, LessonStatus.UN_START.getStatus());
		if (lessons == null || lessons.isEmpty()) {
			return;
		}
		List<Long> lessonIds = ListUtil.toKeyList(lessons,"lessonId",OrgStudentLesson.class);
		// Keys have the form userId_lessonId, matching the lookup built inside the loop.
		Map<String, OrgSignupCourseLesson> signupCourseLessonMap = signupCourseLessonDao.selectLessonInfoMap(orgId, lessonIds, Arrays.asList(userId));
		
		List<OrgClassLesson> classLessonList = classLessonDao.getByIds(lessonIds);
		Map<Long, OrgClassLesson> classLessonMap = CollectionHelper.toIdMap(classLessonList);
		
		List<OrgLessonSign> lessonSigns = lessonSignDao.getStudentSign(orgId, userId, UserRole.STUDENT.getRole(), lessonIds, new String[]{});
		Map<Long, OrgLessonSign> signMap = CollectionHelper.toKeyMap(lessonSigns, "lessonId");
		// Declared final because the anonymous comparator below reads it.
		final Map<Long, Integer> sortMap = new HashMap<Long, Integer>();
		for(OrgStudentLesson stuLesson : lessons){
			OrgClassLesson classLesson = classLessonMap.get(stuLesson.getLessonId());
			if(classLesson == null){
				// A student lesson whose class lesson row is missing fails the whole call instead
				// of being skipped.
				throw new ParameterException(CommonErrorCode.PARAM_ERROR,"课节不存在");
			}
			OrgLessonSign sign = signMap.get(stuLesson.getLessonId());
			// A lesson with any sign record other than UNSIGN is left out and gets no sort key.
			if(sign != null && sign.getStatus() != SignStatus.UNSIGN.getCode()) {
				log.info("[TransferClass] OrgLessonSign={}",sign);
				continue;
			}
			// The sort key is stored before the lesson is added, so every added lesson has an
			// entry when sorting.
			sortMap.put(stuLesson.getLessonId(), classLesson.getNumber());
			OrgSignupCourseLesson signupCourseLesson = signupCourseLessonMap.get(stuLesson.getUserId() + "_" + stuLesson.getLessonId());
			// Lessons with no signup-course link are not offered, although their sort key stays in
			// the map unused.
			if(signupCourseLesson != null){
				option.addStudentLesson(stuLesson.getId(), signupCourseLesson.getAmount(), stuLesson.getLessonType(), classLesson);
			}
		}
		if (option.getLessons() != null && option.getLessons().size() > 0) {
			Collections.sort(option.getLessons(),new Comparator<TransferClassOption.StudentLesson>() {

				@Override
				public int compare(TransferClassOption.StudentLesson o1, TransferClassOption.StudentLesson o2) {
					// Sorts ascending by class lesson number: numbers 3 and 5 give -2, so lesson 3
					// comes first.
					return sortMap.get(o1.getLessonId()) - sortMap.get(o2.getLessonId());
				}
			});
		}
	}

	/**
	 * Gathers positive lesson and purchase ids from the request, checks each matched order's
	 * remaining count, amount and status, then checks the lessons for deletion, sign-in and past
	 * start time.
	 */
	@Override
	public boolean checkTransferParam(TransferClassRequest request){
		// A request without transfer lessons has nothing to validate and passes.
		if (request.getTransferLessons() == null || request.getTransferLessons().size() < 1) {
			return true;
		}
		OrgStudent student = studentDao.getById(request.getStudentId(), "userId","id");
		if (student == null) {
			throw new ParameterException(CommonErrorCode.PARAM_ERROR,"学员不存在或");
		}
		long userId= student.getUserId();
		
		Set<Long> classLessonIds = new HashSet<>();
		Set<Long> purchaseIds = new HashSet<>();
		for (TransferLessonInfoDto req : request.getTransferLessons()) {
			// Null or non-positive ids are ignored, so a request entry may carry only a lesson,
			// only an order, or both.
			if (req.getLessonId() != null && req.getLessonId() > 0) {
				classLessonIds.add(req.getLessonId());
			}
			if (req.getSignupPurchaseId() != null && req.getSignupPurchaseId() > 0) {
				purchaseIds.add(req.getSignupPurchaseId());
			}
		}
		
		if (!purchaseIds.isEmpty()) {
			// Orders are looked up within the request's class only.
			List<OrgSignupCourse> signupCourseList = signupCourseDao.listByPurchaseIds(purchaseIds,request.getClassId());
			Map<Long, OrgSignupCourse> purchaseIdMap = CollectionHelper.toKeyMap(signupCourseList, "signupPurchaseId");
			Map<Long, KexiaoSignupCourseStat> courseStatMap = kexiaoApiService.queryKexiaoStatBySignUpCourseIds(signupCourseList);
			for (TransferLessonInfoDto req : request.getTransferLessons()) {
				OrgSignupCourse signupCourse = purchaseIdMap.get(req.getSignupPurchaseId());
				// An entry whose purchase id matches no order of this class is not checked here.
				if(signupCourse !=null){
					KexiaoSignupCourseStat stat = courseStatMap.get(signupCourse.getId());
					checkSignupCourse(req, stat);
				}
			}
		}
		
		if (!classLessonIds.isEmpty()) {
			List<OrgStudentLesson> studentLessons = studentLessonDao.getByLessonIdsAndUserIds(classLessonIds, Arrays.asList(userId), null);
			for (OrgStudentLesson stuLesson : studentLessons) {
				checkStudentLesson(stuLesson);
			}
			// Sign-in and start-time checks run over all requested lesson ids after every student
			// lesson passed the deletion check.
			checkLessonSignIn(request.getOrgId(),userId, classLessonIds);
			checkoutKexiaoStatus(studentLessons);
		}
		return true;
	}
	
	@Override
	public void delStudentLessons(long orgId, Collection<Long> lessonIds, Long urserId) {
		// Null or empty ids mean nothing to remove.
		if (lessonIds == null || lessonIds.size() <= 0) {
			return;
		}
		
		// The student is taken off the lessons first, then the same lessons are unlinked from the
		// user's signup courses.
		studentLessonDao.delStudentFromLesson(orgId, lessonIds, urserId);
		signupCourseLessonDao.batchDelStuLesson(orgId, Arrays.asList(urserId),lessonIds);
	}

	/**
	 * Rejects an order whose status is outside VALIDATE_STATS, or whose remaining lessons or
	 * amount cannot cover this entry.
	 */
	private void checkSignupCourse(TransferLessonInfoDto req, KexiaoSignupCourseStat stat) {
		if (!SignupCourseStatus.VALIDATE_STATS.contains(stat.getStatus())) {
			throw new BussinessException(SignupErrorCode.TRANSFER_ORDER_INVALIDATE);
		}
		if (stat.getLeftNumber() < req.getLessonCount()) {
			throw new BussinessException(SignupErrorCode.TRANSFER_LEFT_LESSON_NOT_ENOUGH);
		}
		// lessonMoney is scaled by 100 with no decimals to match leftAmount; e.g. 12.5 becomes
		// 1250, so a leftAmount of 1000 fails.
		if(stat.getLeftAmount() < NumberUtil.multiply(req.getLessonMoney(), NumberUtil.HUNDRED,0).longValue()){
			throw new BussinessException(SignupErrorCode.TRANSFER_LEFT_AMOUNT_NOT_ENOUGH);
		}
	}

	/**
	 * A null student lesson is treated like a deleted one and also fails.
	 */
	private void checkStudentLesson(OrgStudentLesson studentLesson) {
		// delStatus 1 marks the student lesson as deleted
		if (studentLesson != null && studentLesson.getDelStatus() != DeleteStatus.DELETED.getValue()) {
			return;
		}
		
		throw new BussinessException(SignupErrorCode.TRANSFER_LESSON_DELETED);
	}
	
	private void checkLessonSignIn(long orgId, Long userId, Collection<Long> lessonIds) {
		List<OrgLessonSign> signedLesson = orgLessonSignDao.getStudentSign(orgId, userId, UserRoleEnum.STUDENT.getCode(), lessonIds, new String[]{});
		for (OrgLessonSign sign : signedLesson) {
			// Any sign record in OPERATED_STATUS blocks the transfer of that lesson.
			if (SignStatus.OPERATED_STATUS.contains(sign.getStatus())) {
				log.info("[TransferClass] check fail.OrgLessonSign={}",sign);
				throw new BussinessException(SignupErrorCode.TRANSFER_LESSON_INVALIDATE);
			}
		}
	}

	/**
	 * For classes with no consume rule or a rule value of 0, any requested lesson that has already
	 * started blocks the transfer; lessons of other classes are not time-checked.
	 */
	private void checkoutKexiaoStatus(List<OrgStudentLesson> lessons) {
		Set<Long> classIds = new HashSet<>();
		for (OrgStudentLesson lesson : lessons) {
			classIds.add(lesson.getCourseId());
		}
		Map<Long, OrgCourseConsumeRule> consumeRuleMap = courseApiService.getClassRule(classIds);
		Set<Long> classLessonIds = new HashSet<>();
		for (OrgStudentLesson lesson : lessons) {
			OrgCourseConsumeRule rule = consumeRuleMap.get(lesson.getCourseId());
			if (rule == null || rule.getRuleValue() == 0) {
				classLessonIds.add(lesson.getLessonId());
			}
		}
		
		if (!classLessonIds.isEmpty()) {
			List< OrgClassLesson> classLessons = classLessonDao.getByIds(classLessonIds);
			for (OrgClassLesson classLesson : classLessons) {
				// A start time earlier than now means the lesson has begun, so the request fails.
				if (classLesson.getStartTime().compareTo(new Date()) < 0) {
					throw new BussinessException(SignupErrorCode.TRANSFER_LESSON_KEXIAO);
				}
			}
		}
	}

}
