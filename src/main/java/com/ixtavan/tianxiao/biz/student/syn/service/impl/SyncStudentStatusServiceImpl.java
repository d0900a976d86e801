/*
 * Computes and stores daily per-organization student counts by lesson status, backfills each
 * student's last remind time from their latest comment, and runs several diagnostic scans over
 * deleted orders, multi-class enrollments, type-3 lessons and mixed-arrangement students. Most
 * scans only log aggregated maps and OrgStudentStat rows, while the revise methods return the
 * affected student lessons. Several scans split underscore-joined keys returned by DAO queries
 * into numeric ids. For each student they then sum the kexiao left-unarranged numbers over that
 * student's paid signup courses.
 */
package com.ixtavan.tianxiao.biz.student.syn.service.impl;

import com.ixtavan.tianxiao.biz.student.syn.service.SyncDataService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.po.StudentStatusStatisticsByDay;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.sync.dao.TxStudentStatusDao;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.CourseApiService;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoSignupCourseStat;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("syncStudentStatusService")
public class SyncStudentStatusServiceImpl implements SyncDataService {

	private static final Logger log = LoggerFactory.getLogger(SyncStudentStatusServiceImpl.class);

	@Resource
	private OrgStudentDao orgStudentDao;
	@Resource
	private OrgAccountDao orgAccountDao;
	@Resource
	private TxStudentStatusDao txStudentStatusDao;

	@Resource
	private TxStudentCommentDao commentDao;
	@Resource
	private OrgSignupCourseDao signupCourseDao;
	@Resource
	private OrgSignupCourseLessonDao signupCourseLessonDao;

	@Resource
	private OrgSignupRefundDao refundDao;
	@Resource
	private OrgStudentLessonDao studentLessonDao;
	@Resource
    private OrgLessonSignDao signDao;
	@Autowired
	private OrgCourseConsumeRuleDao ruleDao;
	@Autowired
	private KexiaoApiService kexiaoApiService;
	@Autowired
	private CourseApiService courseApiService;
	@Autowired
	private OrgSignupCourseLessonService signupCourseLessonService;
	@Resource
	private OrgStudentCourseDao orgStudentCourseDao;

	/**
	 * While a run of sync(List) is in progress, another call only logs and returns. The finally
	 * block clears the flag after any outcome of the run that set it.
	 */
	private AtomicBoolean flag = new AtomicBoolean(false);

	/**
	 * compareAndSet claims the flag atomically, so of two overlapping calls on this bean only one
	 * runs the daily statistics. Any exception is logged and swallowed, so the caller never sees a
	 * failure.
	 */
	@Override
	public void sync(List<Integer> orgNumbers) {
		if (!flag.compareAndSet(false, true)) {
			log.warn("has not finish,skip");
			return;
		}
		try {
			syncStudentStatusByDay(orgNumbers);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("sync task error :{}", e);
		}finally{
			flag.set(false);
		}
	}

	/**
	 * Turns org numbers into account ids, then makes three grouped queries, one per lesson status,
	 * each giving a map from org id to student count. It then writes one row per org in a single
	 * saveAll.
	 */
	private void syncStudentStatusByDay(List<Integer> orgNumbers) {
		List<OrgAccount> orgAccont = orgAccountDao.getAccountByNumbers(orgNumbers);
		List<Integer> orgIds = Lists.newArrayList();
		for (OrgAccount o : orgAccont) {
			orgIds.add(o.getId());
		}
		List<StudentStatusStatisticsByDay> list = Lists.newArrayList();

		Map<Integer, Integer> studying = orgStudentDao.getStatisticsDayByLessonStatus(
				StudentLessonStatus.STUDYING.getStatus(), orgIds);

		Map<Integer, Integer> past = orgStudentDao.getStatisticsDayByLessonStatus(StudentLessonStatus.PAST.getStatus(), orgIds);
		Map<Integer, Integer> toCharge = orgStudentDao.getStatisticsDayByLessonStatus(
				StudentLessonStatus.TO_CHARGE.getStatus(), orgIds);
		// Every resolved org gets a row, even with no students: a missing map entry counts as 0.
		// For example, studying 5, past 2 and no to-charge entry give allCount 7.
		for (Integer i : orgIds) {

			int studyingCount = studying.get(i) != null ? studying.get(i) : 0;
			int pastCount = past.get(i) != null ? past.get(i) : 0;
			int toChargeCount = toCharge.get(i) != null ? toCharge.get(i) : 0;
			StudentStatusStatisticsByDay s = new StudentStatusStatisticsByDay();
			s.setOrgId(i);
			// The row is stamped with the current time shifted by -1 through DateUtil, not with
			// the raw run time.
			s.setCreateTime(DateUtil.getDiffDateTime(new Date(), -1));
			s.setStudyingCount(studyingCount);
			s.setPastCount(pastCount);
			s.setTochargeCount(toChargeCount);
			s.setAllCount(studyingCount + pastCount + toChargeCount);
			list.add(s);
		}
		txStudentStatusDao.saveAll(list);

	}

	/**
	 * Pages one org's students, loading only id, userId, orgId and lastRemindTime. A student is
	 * written only when an org-student comment exists. Then only lastRemindTime and updateTime are
	 * updated, and all updates in the page roll back on any exception.
	 */
	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public int sync(Long orgId, PageDto page) {
		List<OrgStudent> list = orgStudentDao.getStudentsByPage(orgId, page, "id", "userId",
				"orgId", "lastRemindTime");
		log.info("Start================");
		for (OrgStudent student : list) {
			TxStudentComment comment = commentDao.getRecentComment(student.getOrgId(), student.getUserId(),
					StudentType.ORG_STUDENTS.getCode());
			if (comment != null) {
				student.setLastRemindTime(comment.getUpdateTime());
				orgStudentDao.update(student, "lastRemindTime", "updateTime");
			}
		}
		log.info("Execute end================ success,size={}", list.size());
		// Returns the number of students read in the page, not the number updated.
		return list.size();
	}

	@Override
	public List<OrgStudentLesson> reviseDeleteOrder(Long orgId, Long userId) {
		Map<String, Object> map = new HashMap<>();
		map.put("isDel", 1);
		map.put("status", SignupCourseStatus.PAY_SUCCESS);
		map.put("orgId", orgId);
		map.put("userId", userId);
		List<OrgSignupCourse> delOrders = signupCourseDao.queryByCondition(map, null, new String[0]);
		List<Long> ids = ListUtil.toKeyList(delOrders, "id", OrgSignupCourse.class);
		Map<String, OrgSignupCourseLesson> courseLessonMap = signupCourseLessonDao.listBySignupCourseIdAndLessonId(ids, null);
		List<OrgStudentLesson> result = new ArrayList<>();
		for (OrgSignupCourseLesson lesson : courseLessonMap.values()) {
			OrgStudentLesson studentLesson = studentLessonDao.getByLessonIdAndUserId(lesson.getLessonId(), lesson.getUserId());
			result.add(studentLesson);
		}
		return result;
	}

	/**
	 * 用户已删除订单和lesson统计
	 */
	@Override
	public int syncDeleteOrder(PageDto page) {
		Map<String, Object> map = new HashMap<>();
		map.put("isDel", 1);
		map.put("status", SignupCourseStatus.PAY_SUCCESS);
		List<OrgSignupCourse> delOrders = signupCourseDao.queryByCondition(map, page);
		List<Long> ids = ListUtil.toKeyList(delOrders, "id", OrgSignupCourse.class);
		Map<String, OrgSignupCourseLesson> courseLessonMap = signupCourseLessonDao.listBySignupCourseIdAndLessonId(ids, null);
		Map<Long, Integer> orgMap = new HashMap<>();
		Map<String, Integer> studentCourseCountMap = new HashMap<>();
		for (OrgSignupCourseLesson lesson : courseLessonMap.values()) {
			Integer count = orgMap.get(lesson.getOrgId());
			if (count == null) {
				orgMap.put(lesson.getOrgId(), 1);
			} else {
				orgMap.put(lesson.getOrgId(), (count + 1));
			}

			// Key format is orgId_userId_classId. For example, two links for org 7, user 9 and
			// class 3 give "7_9_3" with count 2, which is split back into ids below.
			String key = lesson.getOrgId() + "_" + lesson.getUserId() + "_" + lesson.getClassId();
			Integer lessonCount = studentCourseCountMap.get(key);
			if (lessonCount == null) {
				studentCourseCountMap.put(key, 1);
			} else {
				studentCourseCountMap.put(key, (lessonCount + 1));
			}

		}
		Set<String> keys = studentCourseCountMap.keySet();

		Map<Long, List<OrgStudentStat>> retMap = new HashMap<>();
		for (String key : keys) {
			String[] arrs = key.split("_");
			long orgId = Long.parseLong(arrs[0]);
			long userId = Long.parseLong(arrs[1]);
			long classId = Long.parseLong(arrs[2]);

			List<OrgSignupCourse> courseList = signupCourseDao.searchByUserIdsAndClassId(Arrays.asList(userId), classId, orgId,
					SignupCourseStatus.PAY_SUCCESS);
			int leftNum = 0;
			// Only a null list skips the kexiao call. An empty list still reaches
			// queryKexiaoStatBySignUpCourseIds.
			if (courseList != null) {
				Map<Long, KexiaoSignupCourseStat> statMap = kexiaoApiService.queryKexiaoStatBySignUpCourseIds(courseList);
                for(long id:statMap.keySet()){
                	KexiaoSignupCourseStat stat=statMap.get(id);
                	leftNum+=stat.getLeftUnArrangedNumber();
                }
			}
			List<OrgStudentStat> list = retMap.get(orgId);
			if(list==null){
				list=new ArrayList<>();
				retMap.put(orgId, list);
			}
			// delOrgLessonCount holds the number of deleted-order links for the key and leftCount
			// holds the summed unarranged number. For the "7_9_3" example with 2 left, the row
			// prints 0 in its sixth column.
			list.add(new OrgStudentStat(orgId, userId, classId, studentCourseCountMap.get(key), leftNum));
		}

		log.info("[SyncData] Execute end================ success,orgMap={}", orgMap);

		log.info("[SyncData] Execute end================ success,retMap={}", retMap);

		return 0;
	}

	/**
	 * Row type shared by the scans for logging. The scans set only the constructor fields, plus
	 * chargeUnit and completeStatus in the mixed-arrangement scan.
	 */
	class OrgStudentStat {
		private long orgId;
		private long userId;
		private long classId;
		private int delOrgLessonCount;
		private int freeCount;
		private int leftCount;
		private int chargeUnit;
		private int completeStatus;

		/**
		 * freeCount, chargeUnit and completeStatus start at 0 and are set only through setters.
		 */
		public OrgStudentStat(long orgId, long userId, long classId, int delOrgLessonCount, int leftCount) {
			super();
			this.orgId = orgId;
			this.userId = userId;
			this.classId = classId;
			this.delOrgLessonCount = delOrgLessonCount;
			this.leftCount = leftCount;
		}

		@Override
		public String toString() {
			
			
			// Each of the eight values is right-aligned in 10 characters. The sixth column is
			// derived as delOrgLessonCount minus leftCount, so values 7, 9, 3, 5 and 2 print 3
			// there.
			return String.format("%10d%10d%10d%10d%10d%10d%10d%10d",orgId,userId,classId,delOrgLessonCount, leftCount,delOrgLessonCount-leftCount,chargeUnit,completeStatus);
		}

		public long getOrgId() {
			return orgId;
		}

		public long getUserId() {
			return userId;
		}

		public long getClassId() {
			return classId;
		}

		public int getDelOrgLessonCount() {
			return delOrgLessonCount;
		}

		public int getFreeCount() {
			return freeCount;
		}

		public int getLeftCount() {
			return leftCount;
		}

		public int getChargeUnit() {
			return chargeUnit;
		}

		public int getCompleteStatus() {
			return completeStatus;
		}

		public void setOrgId(long orgId) {
			this.orgId = orgId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public void setClassId(long classId) {
			this.classId = classId;
		}

		public void setDelOrgLessonCount(int delOrgLessonCount) {
			this.delOrgLessonCount = delOrgLessonCount;
		}

		public void setFreeCount(int freeCount) {
			this.freeCount = freeCount;
		}

		public void setLeftCount(int leftCount) {
			this.leftCount = leftCount;
		}

		public void setChargeUnit(int chargeUnit) {
			this.chargeUnit = chargeUnit;
		}

		public void setCompleteStatus(int completeStatus) {
			this.completeStatus = completeStatus;
		}

		/**
		 * Equality compares all eight fields. canEqual lets a subclass that overrides it refuse
		 * equality with this class, which keeps the check symmetric.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof OrgStudentStat))
				return false;
			OrgStudentStat other = (OrgStudentStat) o;
			if (!other.canEqual((Object) this))
				return false;
			if (this.getOrgId() != other.getOrgId())
				return false;
			if (this.getUserId() != other.getUserId())
				return false;
			if (this.getClassId() != other.getClassId())
				return false;
			if (this.getDelOrgLessonCount() != other.getDelOrgLessonCount())
				return false;
			if (this.getFreeCount() != other.getFreeCount())
				return false;
			if (this.getLeftCount() != other.getLeftCount())
				return false;
			if (this.getChargeUnit() != other.getChargeUnit())
				return false;
			if (this.getCompleteStatus() != other.getCompleteStatus())
				return false;
			return true;
		}

		protected boolean canEqual(Object other) {
			return other instanceof OrgStudentStat;
		}

		@Override
		public int hashCode() {
			int PRIME = 59;
			int result = 1;
			final long $orgId = this.getOrgId();
			// A long is folded to an int by XOR-ing its high and low 32 bits, the same fold
			// Long.hashCode uses. It is then mixed in with multiplier 59.
			result = result * 59 + (int) ($orgId >>> 32 ^ $orgId);
			final long $userId = this.getUserId();
			result = result * 59 + (int) ($userId >>> 32 ^ $userId);
			final long $classId = this.getClassId();
			result = result * 59 + (int) ($classId >>> 32 ^ $classId);
			result = result * 59 + this.getDelOrgLessonCount();
			result = result * 59 + this.getFreeCount();
			result = result * 59 + this.getLeftCount();
			result = result * 59 + this.getChargeUnit();
			result = result * 59 + this.getCompleteStatus();
			return result;
		}
	}

	/**
	 * 多个class
	 */
	@Override
	public void syncMultiClass() {
		List<String> strings = orgStudentCourseDao.listMultiClass();
		Map<Long, Integer> orgMap = new HashMap<>();
		Set<String> result = new HashSet<>();
		for (String str : strings) {
			String[] arr = str.split("_");
			long orgId = Long.parseLong(arr[0]);
			long userId = Long.parseLong(arr[1]);
			long courseId = Long.parseLong(arr[2]);
			int classCnt = Integer.parseInt(arr[3]);
			Integer number = orgMap.get(orgId);
			if (number == null) {
				number = 0;
			}
			orgMap.put(orgId, number+1);
			List<OrgSignupCourse> courses = signupCourseDao.getByCourseIdAndStudentId(orgId, userId, courseId,
					SignupCourseStatus.PAY_SUCCESS);
			Set<Long> signupClassIds = new HashSet<>();
			Map<String, OrgSignupCourse> courseMap = new HashMap<>();
			for (OrgSignupCourse course : courses) {
				signupClassIds.add(course.getClassId());
				courseMap.put(course.getUserId() + "_" + course.getClassId(), course);
			}

			List<OrgSignupRefund> refunds = refundDao.listOrderByUserIdsAndCourseId(orgId, Arrays.asList(userId), courseId);
			Set<Long> refundClassIds = new HashSet<>();
			// Each refund of the course is checked against the paid course of the same user and
			// class. The result entry is orgId_classId_userId_0 when no paid course exists and
			// orgId_classId_userId_1 when the signup purchase ids differ. The set removes
			// duplicate entries.
			for (OrgSignupRefund refund : refunds) {
				refundClassIds.add(refund.getClassId());
				OrgSignupCourse course = courseMap.get(refund.getUserId() + "_" + refund.getClassId());
				if (course == null) {
					log.info("[SyncData]no signup course.refund={}", refund);
					result.add(refund.getOrgId()+"_"+refund.getClassId()+"_"+refund.getUserId()+"_0");
					continue;
				}
				if (!refund.getSignupPurchaseId().equals(course.getSignupPurchaseId())) {
					log.info("[SyncData] signup course id is not same.signupcourse={},refund={}", course, refund);
					result.add(refund.getOrgId()+"_"+refund.getClassId()+"_"+refund.getUserId()+"_1");

				}
			}
			log.info("[SyncData] userId={},courseId={},signupClassIds={},refundClassIds={}", userId, courseId, signupClassIds,
					refundClassIds);

		}
		log.info("[SyncData] org static={}", orgMap);
		log.info("[SyncData] org result={}", result);
	}

	/**
	 * 统计课节类型为3的学员课节中状态异常的记录
	 */
	@Override
	public void syncCancelLesson() {
		Map<String, Object> param = new HashMap<>();
		param.put("lessonType", 3);
		param.put("delStatus", 0);
		PageDto pageDto = new PageDto();
		List<OrgStudentLesson> lessons = studentLessonDao.queryByCondition(param, pageDto);
		Map<Long, Set<Long>> orgStudentMap = new HashMap<>();
		Map<Long, Integer> lessonCountMap = new HashMap<>();
		Map<Long, OrgCourseConsumeRule> ruleMap = new HashMap<>();
		while (lessons.size() > 0) {
			for (OrgStudentLesson lesson : lessons) {
				OrgLessonSign sign = signDao.getStudentLessonSign(lesson.getOrgId(), lesson.getCourseId(), lesson.getLessonId(),
	                       lesson.getUserId(), UserRole.STUDENT.getRole());

				Set<Long> studentIds = orgStudentMap.get(lesson.getOrgId());
				Integer count = lessonCountMap.get(lesson.getOrgId());
				if (studentIds == null) {
					studentIds = new HashSet<>();
					orgStudentMap.put(lesson.getOrgId(), studentIds);
				}
				// The zero count is stored right away, so every org met in the scan appears in
				// lessonCountMap even when none of its lessons is flagged.
				if (count == null) {
					count = 0;
					lessonCountMap.put(lesson.getOrgId(), count);
				}
				// A lesson without a student sign record is flagged at once, and the rule and
				// status checks are skipped.
				if (sign == null) {
					studentIds.add(lesson.getUserId());
					count++;
					lessonCountMap.put(lesson.getOrgId(), count);
					log.info("[SyncData] lesson status error,no sign.studentLessonId={}", lesson.getId());
					continue;
				}
				// The sign's course id is passed to getCourseIdByClassId, and the consume rule is
				// looked up by the course id this returns.
				long realCourseId = courseApiService.getCourseIdByClassId(sign.getCourseId());
				OrgCourseConsumeRule rule = ruleMap.get(realCourseId);
				// containsKey, not a null check, decides whether to query. That way a course with
				// no rule is cached as null and queried only once. The cache key is the course id
				// alone, so the first org's lookup is reused for that course.
				if (!ruleMap.containsKey(realCourseId)) {
					rule = ruleDao.getRuleByCourseId(lesson.getOrgId(), realCourseId);
					ruleMap.put(realCourseId, rule);
				}
				// A lesson is flagged when kexiao reports it FINISHED under the course's rule
				// value, or when the course has no rule at all.
				if (rule != null) {
					LessonStatus lessonStatus = kexiaoApiService.getKexiaoStatus(sign, rule.getRuleValue());
					if (lessonStatus == LessonStatus.FINISHED) {
						studentIds.add(lesson.getUserId());
						count++;
						log.info("[SyncData] lesson status error.studentLessonId={}", lesson.getId());
					}
				} else {

					studentIds.add(lesson.getUserId());
					count++;
					log.info("[SyncData] lesson status error,no rule.studentLessonId={}", lesson.getId());
				}
				lessonCountMap.put(lesson.getOrgId(), count);
			}
			// The loop ends only when a page comes back empty, so termination depends on the DAO
			// returning an empty list past the last row.
			pageDto.setPageNum(pageDto.getPageNum() + 1);
			lessons = studentLessonDao.queryByCondition(param, pageDto);
		}
		log.info("[SyncData] orgStudent={},lessonCount={}", orgStudentMap, lessonCountMap);

	}

	@Override
	public List<OrgStudentLesson> reviseMixArrange(Long org) {
		List<String> stringList = studentLessonDao.getMixArrangeLessonByOrgId(org);
		List<OrgStudentLesson> allLessons = new ArrayList<>();
		for (String str : stringList) {
			String[] arr = str.split("_");
			long orgId = Long.parseLong(arr[0]);
			long userId = Long.parseLong(arr[1]);
			long courseId = Long.parseLong(arr[2]);
			List<OrgStudentLesson> lessons = studentLessonDao.getByUserIdAndClassId(orgId, userId, courseId, null);
			allLessons.addAll(lessons);
		}
		return allLessons;
	}

	/**
	 * 统计混合排课学员的报名课次与剩余未排课次
	 */
	@Override
	public void syncMixArrange() {
		List<String> stringList = studentLessonDao.getMixArrangeLesson();
		Map<Long, Integer> lessonCountMap = new HashMap<>();
		List<OrgStudentStat> statList = new ArrayList<>();
		for (String str : stringList) {
			String[] arr = str.split("_");
			long orgId = Long.parseLong(arr[0]);
			long userId = Long.parseLong(arr[1]);
			long courseId = Long.parseLong(arr[2]);
			int unknowCount = Integer.parseInt(arr[3]);
			
			Integer number = lessonCountMap.get(orgId);
			if(number==null){
				number=0;
			}
			lessonCountMap.put(orgId,  number+1);
			List<OrgSignupCourse> courseList = signupCourseDao.searchByUserIdsAndClassId(Arrays.asList(userId), courseId,
					orgId, SignupCourseStatus.PAY_SUCCESS);
			// A null course list skips the student's row entirely, although the org count above
			// already includes that student.
			if(courseList!=null){
				boolean isComplete=true;
				for(OrgSignupCourse course:courseList){
					// A course with fewer than one lesson gets its own row with completeStatus 1
					// and the course's chargeUnit. The student is then left out of the left-number
					// sum.
					if(course.getLessonCount()<1){
						OrgStudentStat stat=new OrgStudentStat(orgId, userId, course.getClassId(), 0,  0);
						stat.setChargeUnit(course.getChargeUnit());
						stat.setCompleteStatus(1);
						isComplete=false;
						statList.add(stat);
						log.info("[SyncData] stat={}", stat);
					}
				}
				if(!isComplete){
					continue;
				}
				int leftNum = 0;
				Map<Long, KexiaoSignupCourseStat> statMap = kexiaoApiService.queryKexiaoStatBySignUpCourseIds(courseList);
				for(long id:statMap.keySet()){
					KexiaoSignupCourseStat stat=statMap.get(id);
					leftNum+=stat.getLeftUnArrangedNumber();
				}
				// The count from the key becomes delOrgLessonCount and the summed unarranged
				// number becomes leftCount. For example, key "7_9_3_10" with 4 left prints 6 in
				// the sixth column.
				OrgStudentStat stat = new OrgStudentStat(orgId, userId, courseId, unknowCount,  leftNum);
				statList.add(stat);
				log.info("[SyncData] stat={}", stat);
			}
		}

		log.info("[SyncData]lessonCount={}", lessonCountMap);
		log.info("[SyncData] OrgStudentStatList1111={}", statList);

	}
}
