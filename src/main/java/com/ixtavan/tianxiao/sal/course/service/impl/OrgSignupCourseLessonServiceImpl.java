/*
 * Allocates each student's attended class lessons to the paid signup orders that fund them. It
 * writes one OrgSignupCourseLesson row per lesson, plus extra rows when a lesson spans two orders,
 * and sets each OrgStudentLesson's lesson type and consumed duration. saveSignupCourseLessons is
 * the core path: it loads the students' in-class orders, adjusts their counts and prices for
 * refunds and class transfers, and deletes the old rows for the given lessons. It then consumes
 * orders in list order, by count or by time, tracking running totals per order in a shared map.
 * updateLessonDuration, syncHistoryData and validateCancelData feed lessons into that path and
 * then persist the changed student lessons. getUnSignableList reuses the same order lookup to find
 * cancelled lessons that can no longer be charged, and the remaining methods delete or cancel rows
 * in bulk or page through data and log inconsistencies.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constant.TransferClassStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoChangeLogService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgSignupCourseLessonServiceImpl implements OrgSignupCourseLessonService {
	private static final Logger log = LoggerFactory.getLogger(OrgSignupCourseLessonServiceImpl.class);

	@Autowired
	private OrgSignupCourseDao signupCourseDao;
	@Autowired
	private OrgSignupCourseLessonDao signupCourseLessonDao;
	@Autowired
	private OrgCourseDao courseDao;
	@Autowired
	private KexiaoChangeLogService changeLogService;
	@Autowired
	private OrgStudentLessonDao studentLessonDao;
	@Autowired
	private OrgStudentCourseDao studentCourseDao;
	@Autowired
	private OrgCourseConsumeRuleDao ruleDao;
	@Autowired
	private OrgLessonSignDao orgLessonSignDao;
	@Autowired
	private KexiaoApiService kexiaoApiService;
	@Autowired
	private OrgSignupRefundDao refundDao;
	@Autowired
	private TxTransferClassRecordDao transferClassRecordDao;

	/**
	 * Delegates with no extra order, so only orders found by the DAO query take part in the
	 * allocation.
	 */
	@Override
	public void saveSignupCourseLessons(Long orgId, Long classId, Collection<OrgStudentLesson> studentLessons) {
		saveSignupCourseLessons(orgId, classId, studentLessons, null);
	}

	/**
	 * Recomputes the signup rows for the given student lessons of one class and rewrites
	 * lessonType and kexiaoDuration on those same OrgStudentLesson objects in memory; callers must
	 * persist them afterwards. An empty or null collection only logs and returns. The
	 * studentLessons collection is iterated in order, and that order decides which lesson consumes
	 * which order first.
	 */
	@Override
	@Transactional
	public void saveSignupCourseLessons(Long orgId, Long classId, Collection<OrgStudentLesson> studentLessons,
			OrgSignupCourse orgSignupCourse) {
		if (studentLessons == null || studentLessons.size() < 1) {
			log.info("[SignupCourseLesson] studentLessons is null.orgId={},classId={}", orgId, classId);
			return;
		}
		// Resolves the course whose consume rule and id go on the rows: for a record that is a
		// class but not a course this is its parent, otherwise the given id itself.
		Long courseId = 0l;
		OrgCourse orgCourse = courseDao.getById(classId, new String[] { "isClass", "isCourse", "parentId",
				"chargeUnit" });
		// A charge unit of zero or less is treated as per-times, so the unit later copied onto
		// saved rows is a defined code.
		if (orgCourse.getChargeUnit() <= 0) {
			orgCourse.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
		}
		if (CourseTypeEnum.IS_CLASS_TRUE.getCode() == orgCourse.getIsClass()
				&& CourseTypeEnum.IS_COURSE_FALSE.getCode() == orgCourse.getIsCourse()) {
			courseId = orgCourse.getParentId();
		} else {
			courseId = classId;
		}

		List<Long> userIds = ListUtil.toKeyList(studentLessons, "userId", OrgStudentLesson.class);
		// Only orders whose status is in SignupCourseStatus.inClassStatus are considered for these
		// users.
		List<OrgSignupCourse> signupCourses = signupCourseDao.searchByUserIdsAndClassId(userIds, classId, orgId,
				SignupCourseStatus.inClassStatus);
		// The explicitly passed order is appended as a copy when the query did not return one with
		// the same id, so the in-place adjustments below never change the caller's object.
		if (orgSignupCourse != null) {
			boolean isExisted = false;
			for (OrgSignupCourse signupCourse : signupCourses) {
				if (signupCourse.getId().equals(orgSignupCourse.getId())) {
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				OrgSignupCourse copy = new OrgSignupCourse();
				BeanUtils.copyProperties(orgSignupCourse, copy);
				signupCourses.add(copy);
			}
		}
		// The order of these steps matters. lessonCount is first replaced by KexiaoUtil's class
		// number, then refunds are taken from payPrice. Students with any order at zero or less
		// are moved out before transfer deductions run, so a transfer that brings an order to zero
		// does not move its student.
		classHourToMinute(signupCourses);
		handleRefund(signupCourses);
		log.info("[SignupCourseLesson] signupCourses={}", signupCourses);
		Map<Long, List<OrgSignupCourse>> stuSignupMap = getUserSignupCourseMap(signupCourses);
		// filterUnHandleStudent removes those students from stuSignupMap itself, so every later
		// lookup in this method sees only the remaining students.
		Map<Long,List<OrgSignupCourse>> unCompleteSignupMap=filterUnHandleStudent(stuSignupMap);
		handleTransferClassInfo(signupCourses);
		log.info("[SignupCourseLesson] Validate userIds={}", stuSignupMap.keySet());
		// Rows for exactly these lesson and user pairs are deleted before the totals are loaded.
		// This keeps the per-order totals from already including the lessons being reallocated,
		// and stops a rerun from adding second rows.
		deleteSignupCourseLessons(orgId, studentLessons);
		Map<Long, OrgSignupCourseLesson> signupLessonStatMap = new HashMap<>();
		// Keyed by signup order id; each value holds the order's consumed count, duration and
		// amount. The handlers update it in place, so later lessons in this loop see what earlier
		// ones consumed.
		if (!stuSignupMap.isEmpty()) {
			signupLessonStatMap = signupCourseLessonDao.selectSignUpLessons(stuSignupMap.keySet(), classId, orgId);
		}
		// The handlers remove used-up orders from these lists, so the next order to draw from is
		// always the first element.
		Map<Long, List<OrgSignupCourse>> unfinishedSignupCourseMap = getUnFinishedOrgSignupCourse(signupLessonStatMap,
				stuSignupMap);

		// Keys are lessonId_userId, matched against getKey(studentLesson) below.
		Set<String> cancelLessons = getCancelLessonType(orgId, courseId, classId, stuSignupMap.keySet());
		for (OrgStudentLesson studentLesson : studentLessons) {
			// Deleted student lessons get no row and keep their type.
			if (studentLesson.getDelStatus() != null && studentLesson.getDelStatus() == 1) {
				log.warn("[SignupCourseLesson] StudentLesson is deleted.studentLesson={}", studentLesson);
				continue;
			}
			log.info("[SignupCourseLesson] orgId={},studentLesson={},courseId={}", orgId, studentLesson, courseId);
			// Defaults the consumed duration to the full lesson; only the free branches and
			// handleTimeLesson change it.
			studentLesson.setKexiaoDuration(studentLesson.getLessonDuration());
			OrgSignupCourseLesson signupLesson = createOrgSignupCourseLesson(orgId, studentLesson,
					studentLesson.getLessonDuration(), courseId);
			if (stuSignupMap.keySet().contains(studentLesson.getUserId())) {
				// A cancelled lesson keeps its full duration and signup order id -1, and stays
				// free-flavoured if it was free.
				if (cancelLessons.contains(getKey(studentLesson))) {
					if (LessonType.isFree(studentLesson.getLessonType())) {
						signupLesson.setLessonType(LessonType.FREE_CANCEL.getCode());
						studentLesson.setLessonType(LessonType.FREE_CANCEL.getCode());
					} else {
						signupLesson.setLessonType(LessonType.CANCEL.getCode());
						studentLesson.setLessonType(LessonType.CANCEL.getCode());
					}
				} else {
					List<OrgSignupCourse> signUpList = unfinishedSignupCourseMap.get(studentLesson.getUserId());
					log.info("[SignupCourseLesson] signUpList={}", signUpList);
					// Every order of this student is used up: the lesson is free, consumes
					// nothing, and its row is still saved with order id -1.
					if (signUpList == null || signUpList.isEmpty()) {
						studentLesson.setLessonType(LessonType.FREE.getCode());
						studentLesson.setKexiaoDuration(0);
						signupLesson.setLessonType(LessonType.FREE.getCode());
					} else {
						OrgSignupCourse signupCourse = signUpList.get(0);
						studentLesson.setLessonType(LessonType.NORMAL.getCode());
						// The charge unit of the first remaining order picks the allocation mode
						// for the whole lesson. A unit that is neither per-times nor by-time
						// leaves the row with its defaults and only logs an error.
						if (ChargeUnit.BY_TIMES.getCode() == signupCourse.getChargeUnit()) {
							handleTimesLesson(signUpList, signupLesson, signupLessonStatMap);
						} else if (ChargeUnit.isByTime(signupCourse.getChargeUnit())) {
							handleTimeLesson(signUpList, signupLesson, signupLessonStatMap, studentLesson, courseId,
									orgCourse);
						} else {
							log.error("[SignupCourseLesson] Type error.{}", signUpList);
						}
					}
				}
				// The row's charge unit comes from the class record, not from the order.
				signupLesson.setChargeUnit(orgCourse.getChargeUnit());
				log.info("[SignupCourseLesson] courseLesson={}", signupLesson);
				signupCourseLessonDao.save(signupLesson);
			} else {
				// Students moved out by filterUnHandleStudent get type OTHER and no row at all.
				// Students with no in-class order at all get a FREE row.
				if (unCompleteSignupMap.get(studentLesson.getUserId()) != null) {
					studentLesson.setLessonType(LessonType.OTHER.getCode());
					studentLesson.setKexiaoDuration(0);
				}else {
					studentLesson.setLessonType(LessonType.FREE.getCode());
					studentLesson.setKexiaoDuration(0);
					signupLesson.setChargeUnit(orgCourse.getChargeUnit());
					signupLesson.setLessonType(LessonType.FREE.getCode());
					signupCourseLessonDao.save(signupLesson);
				}
			}
		}
	}

	/**
	 * Sums refund prices per purchase-and-course key and subtracts the total from each matching
	 * order's payPrice. The refund side keys on courseId and the order side on orgCourseId.
	 * Example: refunds of 100 and 50 on the same purchase and course turn a payPrice of 1000 into
	 * 850. Orders without a matching refund are unchanged.
	 */
	private void handleRefund(List<OrgSignupCourse> signupCourses) {
		if (signupCourses == null || signupCourses.isEmpty()) {
			return;
		}
		Set<Long> signupIds = new HashSet<>();
		for (OrgSignupCourse signupCourse : signupCourses) {
			signupIds.add(signupCourse.getSignupPurchaseId());
		}
		List<OrgSignupRefund> refunds = refundDao.getByPurcahseIds(signupIds);
		Map<String, Long> refundMap = new HashMap<>();
		for (OrgSignupRefund refund : refunds) {
			String key = refund.getSignupPurchaseId() + "_" + refund.getCourseId();
			Long fee = refundMap.get(key);
			if (fee == null) {
				refundMap.put(key, refund.getRefundPrice());
			} else {
				refundMap.put(key, refund.getRefundPrice() + fee);
			}
		}
		log.info("[SignupCourseLesson] refundMap={}", refundMap);
		for (OrgSignupCourse signupCourse : signupCourses) {
			String key = signupCourse.getSignupPurchaseId() + "_" + signupCourse.getOrgCourseId();
			Long fee = refundMap.get(key);
			if (fee != null) {
				signupCourse.setPayPrice(signupCourse.getPayPrice() - fee);
			}
		}
	}

	/**
	 * Looks up transfer records in SUCCESS or INIT status, keyed by purchase id and class id. For
	 * each match it subtracts the record's lesson money from payPrice and its real lesson count
	 * from lessonCount. The order objects are changed in place, so running this twice on the same
	 * objects deducts twice.
	 */
	private void handleTransferClassInfo(List<OrgSignupCourse> signupCourses) {
		log.info("[SignupCourseLesson] TxTransferClassRecord,signupCourses={}", signupCourses);
		if (signupCourses == null || signupCourses.isEmpty()) {
			return;
		}
		List<Long> purchaseIds = ListUtil.toKeyList(signupCourses, "signupPurchaseId", OrgSignupCourse.class);
		List<Integer> status = Arrays.asList(TransferClassStatus.SUCCESS.getCode(), TransferClassStatus.INIT.getCode());
		Map<String, TxTransferClassRecord> purchaseTransferMap = transferClassRecordDao.groupByPurchaseIds(purchaseIds,
				status);
		for (OrgSignupCourse signupCourse : signupCourses) {
			String key = signupCourse.getSignupPurchaseId() + "_" + signupCourse.getClassId();
			TxTransferClassRecord record = purchaseTransferMap.get(key);
			log.info("[SignupCourseLesson] TxTransferClassRecord={}", record);
			if (record != null) {
				signupCourse.setPayPrice(signupCourse.getPayPrice() - record.getLessonMoney().intValue());
				signupCourse.setLessonCount(signupCourse.getLessonCount() - record.getRealLessonCount().intValue());
			}
		}
	}

	/**
	 * Charges one lesson to the first remaining per-times order and advances that order's running
	 * totals. Example: totalPayPrice 1000 and lessonCount 3 give 333, 333 and then 1000 - 666 =
	 * 334, so the order's rows add up to its total.
	 */
	private void handleTimesLesson(List<OrgSignupCourse> signUpList, OrgSignupCourseLesson signupLesson,
			Map<Long, OrgSignupCourseLesson> signupLessonStatMap) {
		OrgSignupCourse signupCourse = signUpList.get(0);
		signupLesson.setLessonType(LessonType.NORMAL.getCode());
		OrgSignupCourseLesson stat = signupLessonStatMap.get(signupCourse.getId());
		// An order with no rows yet starts from a fresh total built from the order.
		if (stat == null) {
			stat = OrgSignupCourseLesson.create(signupCourse);
			signupLessonStatMap.put(signupCourse.getId(), stat);
		}
		signupLesson.setAmount(getCountAmount(signupCourse, stat));
		signupLesson.setSignupCourseId(signupCourse.getId());
		stat.setAmount(stat.getAmount() + signupLesson.getAmount());
		stat.setLessonDuration(stat.getLessonDuration() + signupLesson.getLessonDuration());
		stat.setLessonCount(stat.getLessonCount() + 1);
		// Once the consumed count reaches lessonCount the order leaves the shared list, so this
		// student's next lesson draws from the following order.
		if (stat.getLessonCount() >= signupCourse.getLessonCount()) {
			signUpList.remove(signupCourse);
		}
	}

	/**
	 * Spreads one lesson's duration over the student's remaining by-time orders in list order.
	 * Example: a 90-minute lesson, with order A having 60 left and order B having 100 left, gives
	 * a saved split row of 60 on A and signupLesson gets 30 on B. A is removed and kexiaoDuration
	 * is 90.
	 */
	private void handleTimeLesson(List<OrgSignupCourse> signUpList, OrgSignupCourseLesson signupLesson,
			Map<Long, OrgSignupCourseLesson> signupLessonStatMap, OrgStudentLesson studentLesson, long courseId,
			OrgCourse orgCourse) {
		int lessonTime = studentLesson.getLessonDuration().intValue();
		int leftTime = lessonTime;
		int kexiaoDuration = 0;
		Iterator<OrgSignupCourse> iter = signUpList.iterator();
		while (iter.hasNext()) {
			OrgSignupCourse tmpSginupCourse = iter.next();
			int totalTime = tmpSginupCourse.getLessonCount();
			long usedAmount = 0;
			OrgSignupCourseLesson stat = signupLessonStatMap.get(tmpSginupCourse.getId());
			if (stat == null) {
				stat = OrgSignupCourseLesson.create(tmpSginupCourse);
				signupLessonStatMap.put(tmpSginupCourse.getId(), stat);
			}
			// totalTime becomes the order's remaining duration: lessonCount minus the duration
			// already consumed.
			totalTime -= stat.getLessonDuration();
			log.info("[SignupCourseLesson] leftTime={},totalTime={}", leftTime, totalTime);
			usedAmount = stat.getAmount();
			// The lesson needs more than this order has left, so a separate row takes exactly the
			// remainder. The order is finished and removed, and the loop carries the shortfall to
			// the next order.
			if (leftTime > totalTime) {
				OrgSignupCourseLesson splitLesson = createOrgSignupCourseLesson(studentLesson.getOrgId(), studentLesson,
						studentLesson.getLessonDuration(), courseId);
				splitLesson.setLessonType(LessonType.NORMAL.getCode());
				splitLesson.setLessonDuration(totalTime);
				splitLesson.setSignupCourseId(tmpSginupCourse.getId());
				// Charging the unconsumed price rather than a pro-rated one puts any rounding
				// remainder on the order's last row, so its rows sum to totalPayPrice.
				splitLesson.setAmount(tmpSginupCourse.getTotalPayPrice() - usedAmount);
				splitLesson.setChargeUnit(orgCourse.getChargeUnit());
				// Split rows are saved here; the caller saves signupLesson itself.
				signupCourseLessonDao.save(splitLesson);
				stat.setAmount(stat.getAmount() + splitLesson.getAmount());
				stat.setLessonDuration(stat.getLessonDuration() + splitLesson.getLessonDuration());
				stat.setLessonCount(stat.getLessonCount() + 1);
				iter.remove();
				leftTime -= totalTime;
				kexiaoDuration += totalTime;
				continue;
			}
			// This order covers the rest of the lesson, so signupLesson takes the remaining
			// duration and this order's id.
			kexiaoDuration += leftTime;
			signupLesson.setLessonType(LessonType.NORMAL.getCode());
			signupLesson.setSignupCourseId(tmpSginupCourse.getId());
			signupLesson.setLessonDuration(leftTime);
			// An exact fit finishes the order, so it gets the unconsumed price and is removed;
			// otherwise the amount is pro-rated by getHourAmount and the order stays.
			if (leftTime == totalTime) {
				signupLesson.setAmount(tmpSginupCourse.getTotalPayPrice() - usedAmount);
				iter.remove();
			} else {
				signupLesson.setAmount(getHourAmount(tmpSginupCourse, leftTime));
			}
			// After this step leftTime is zero or negative, so the free fallback below applies
			// only when every order was used up.
			leftTime -= totalTime;
			stat.setAmount(stat.getAmount() + signupLesson.getAmount());
			stat.setLessonDuration(stat.getLessonDuration() + signupLesson.getLessonDuration());
			stat.setLessonCount(stat.getLessonCount() + 1);
			break;
		}
		// Time left after all orders goes on signupLesson as FREE, with order id -1, and is not
		// counted in kexiaoDuration.
		if (leftTime > 0) {
			signupLesson.setLessonType(LessonType.FREE.getCode());
			signupLesson.setLessonDuration(leftTime);
		}
		studentLesson.setKexiaoDuration(kexiaoDuration);
	}

	/**
	 * Returns lessonId_userId keys of the students' sign records in this class whose status,
	 * judged against the course's consume rule value, is not FINISHED. With no rule, or a rule
	 * value of zero or less, the set is empty and no lesson counts as cancelled.
	 */
	private Set<String> getCancelLessonType(long orgId, long courseId, long classId, Collection<Long> userIds) {
		Set<String> ret = new HashSet<>();
		OrgCourseConsumeRule rule = ruleDao.getRuleByCourseId(orgId, courseId);
		if (rule == null || rule.getRuleValue() <= 0) {
			return ret;
		}
		List<OrgLessonSign> signList = orgLessonSignDao.getUserLessonSignList(orgId, userIds, classId,
				UserRole.STUDENT.getRole(), null, new String[] { "status", "lessonId", "userId" });
		if (signList != null && signList.size() > 0) {
			for (OrgLessonSign sign : signList) {
				LessonStatus status = kexiaoApiService.getKexiaoStatus(sign, rule.getRuleValue());
				if (status != LessonStatus.FINISHED) {
					ret.add(getKey(sign));
				}
			}
		}
		return ret;
	}

	/**
	 * Removes existing rows for the exact lesson and user pairs given; nothing is deleted when
	 * none match.
	 */
	private void deleteSignupCourseLessons(Long orgId, Collection<OrgStudentLesson> studentLessons) {
		List<OrgSignupCourseLesson> lessons = getByStudentLessons(orgId, studentLessons);
		if (lessons != null) {
			Set<Long> ids = new HashSet<>();
			for (OrgSignupCourseLesson lesson : lessons) {
				ids.add(lesson.getId());
			}
			if (!ids.isEmpty()) {
				signupCourseLessonDao.delByIds(ids);
			}
		}
	}

	/**
	 * The DAO filters lesson ids and user ids separately, so it can return pairs never asked for.
	 * For example, passing A/1 and B/2 may also return A/2; the key check keeps only the exact
	 * pairs.
	 */
	private List<OrgSignupCourseLesson> getByStudentLessons(Long orgId, Collection<OrgStudentLesson> studentLessons) {
		List<OrgSignupCourseLesson> ret = new ArrayList<>();
		Set<Long> lessonIds = new HashSet<>();
		Set<Long> userIds = new HashSet<>();
		Set<String> keys = new HashSet<>();
		for (OrgStudentLesson lesson : studentLessons) {
			lessonIds.add(lesson.getLessonId());
			userIds.add(lesson.getUserId());
			keys.add(getKey(lesson));
		}
		List<OrgSignupCourseLesson> lessons = signupCourseLessonDao.getLessonList(orgId, lessonIds, userIds);
		if (lessons != null) {
			for (OrgSignupCourseLesson lesson : lessons) {
				if (keys.contains(getKey(lesson))) {
					ret.add(lesson);
				}
			}
		}
		return ret;
	}

	/**
	 * Overwrites each order's lessonCount with KexiaoUtil.getClassNumber, narrowed to int. Every
	 * later comparison with consumed counts or durations uses this value.
	 */
	private void classHourToMinute(Collection<OrgSignupCourse> signupCourses) {
		if (signupCourses != null) {
			for (OrgSignupCourse course : signupCourses) {
				long totalTime = KexiaoUtil.getClassNumber(course);
				course.setLessonCount((int) totalTime);
			}
		}
	}

	/**
	 * All three getKey overloads build the same lessonId_userId string, so keys from student
	 * lessons, signup rows and sign records can be compared with each other.
	 */
	private String getKey(OrgStudentLesson lesson) {
		return lesson.getLessonId() + "_" + lesson.getUserId();
	}

	private String getKey(OrgSignupCourseLesson lesson) {
		return lesson.getLessonId() + "_" + lesson.getUserId();
	}

	private String getKey(OrgLessonSign sign) {
		return sign.getLessonId() + "_" + sign.getUserId();
	}

	/**
	 * Recomputes allocation for one class lesson after its length changes. Users whose student
	 * course is WITHDRAW or TRANSFER are skipped entirely. NORMAL and CANCEL lessons are fully
	 * reallocated, FREE lessons only get their row duration updated, and any other type is just
	 * logged.
	 */
	@Override
	@Transactional
	public void updateLessonDuration(Long orgId, OrgClassLesson classLesson) {
		List<OrgStudentLesson> studentLessons = studentLessonDao.queryStudentsByLessonId(orgId, classLesson.getId());
		if (studentLessons == null || studentLessons.isEmpty()) {
			return;
		}
		List<Long> userIds = Lists.newArrayList();
		for (OrgStudentLesson lesson : studentLessons) {
			userIds.add(lesson.getUserId());
		}
		List<OrgStudentCourse> studentCourses = studentCourseDao.listByStatus(orgId, classLesson.getCourseId(), userIds,
				Arrays.asList(StudentCourseStatus.WITHDRAW.getCode(), StudentCourseStatus.TRANSFER.getCode()), new String[] { "id", "userId" });
		Set<Long> invalidIds = Sets.newHashSet();
		if (studentCourses != null) {
			for (OrgStudentCourse studentCourse : studentCourses) {
				invalidIds.add(studentCourse.getUserId());
			}
			log.info("Quit class can not modify status.InvalidIds={}", invalidIds);
		}
		List<OrgStudentLesson> normalLessons = Lists.newArrayList();
		List<Long> freeUserIds = Lists.newArrayList();
		List<Long> stuLessonIds = new ArrayList<>();
		for (OrgStudentLesson lesson : studentLessons) {
			if (invalidIds.contains(lesson.getUserId())) {
				continue;
			}
			stuLessonIds.add(lesson.getId());
			if (lesson.getLessonType() == LessonType.NORMAL.getCode()
					|| lesson.getLessonType() == LessonType.CANCEL.getCode()) {
				normalLessons.add(lesson);
			} else if (lesson.getLessonType() == LessonType.FREE.getCode()) {
				freeUserIds.add(lesson.getUserId());
			} else {
				log.info("[Kexiao] info uncompleted.classLesson={}", classLesson);
			}
		}
		Date date = new Date();
		if (!normalLessons.isEmpty()) {
			// The class lesson's course id is passed as the class id. The lessons are persisted
			// afterwards because saveSignupCourseLessons changes their type and consumed duration
			// only in memory.
			saveSignupCourseLessons(orgId, classLesson.getCourseId(), normalLessons);
			for (OrgStudentLesson studentLesson : normalLessons) {
				studentLesson.setUpdateTime(date);
				studentLessonDao.update(studentLesson);
			}
		}
		// FREE rows of these users get the lesson length in whole minutes, as computed by
		// diffTime.
		if (!freeUserIds.isEmpty()) {
			signupCourseLessonDao.batchUpdateLessonDuration(orgId, classLesson.getId(), freeUserIds,
					diffTime(classLesson.getStartTime(), classLesson.getEndTime()));
		}
	}

	/**
	 * Finds CANCEL lessons that could not be charged if they were signed. Such a lesson is
	 * unsignable when its student has no in-class order, when all the student's orders are used
	 * up, or when, for by-time orders, no duration remains. Lessons of other types are never
	 * returned, and an empty input yields an empty list.
	 */
	@Override
	public List<OrgStudentLesson> getUnSignableList(Long orgId, Long classId,
			Collection<OrgStudentLesson> studentLessons) {
		log.info("[SignupCourseLesson] studentLessons={},classId={}", studentLessons, classId);
		List<OrgStudentLesson> unSignableList = new ArrayList<>();
		if (studentLessons == null || studentLessons.size() < 1) {
			return Collections.emptyList();
		}
		List<OrgStudentLesson> cancelLessons = new ArrayList<>();
		for (OrgStudentLesson lesson : studentLessons) {
			if (lesson.getLessonType() == LessonType.CANCEL.getCode()) {
				cancelLessons.add(lesson);
			}
		}
		if (cancelLessons.isEmpty()) {
			return unSignableList;
		}
		// Keys are lessonId_userId; free rows are left out and several paid rows for one key are
		// merged.
		Map<String, OrgSignupCourseLesson> courseLessonMap = getSignupCourseLessonMap(orgId, cancelLessons);
		List<Long> userIds = ListUtil.toKeyList(cancelLessons, "userId", OrgStudentLesson.class);
		List<OrgSignupCourse> signupCourses = signupCourseDao.searchByUserIdsAndClassId(userIds, classId, orgId,
				SignupCourseStatus.inClassStatus);
		classHourToMinute(signupCourses);
		Map<Long, List<OrgSignupCourse>> stuSignupMap = getUserSignupCourseMap(signupCourses);
		Map<Long, OrgSignupCourseLesson> signupLessonMap = new HashMap<>();
		if (!stuSignupMap.isEmpty()) {
			signupLessonMap = signupCourseLessonDao.selectSignUpLessons(stuSignupMap.keySet(), classId, orgId);
		}
		Map<Long, List<OrgSignupCourse>> unfinishedSignupCourseMap = getUnFinishedOrgSignupCourse(signupLessonMap,
				stuSignupMap);
		log.info("[SignupCourseLesson] unfinishedSignupCourseMap={}", unfinishedSignupCourseMap);
		Set<Long> transferHandledUserIds = new HashSet<>();
		for (OrgStudentLesson studentLesson : cancelLessons) {
			// A student with no in-class order cannot be charged at all.
			if (!stuSignupMap.keySet().contains(studentLesson.getUserId())) {
				unSignableList.add(studentLesson);
				continue;
			}
			List<OrgSignupCourse> courseList = unfinishedSignupCourseMap.get(studentLesson.getUserId());
			OrgSignupCourseLesson courseLesson = courseLessonMap.get(getKey(studentLesson));
			log.info("[SignupCourseLesson] key={},courseLessonMap={}", getKey(studentLesson), courseLessonMap);
			// A lesson with no paid signup row is left out of the result.
			if (courseLesson == null) {
				continue;
			}
			if (courseList == null || courseList.isEmpty()) {
				unSignableList.add(studentLesson);
				continue;
			}
			// The unfinished lists are shared by all lessons of one user, so transfer deductions
			// are applied only the first time that user is seen.
			if (transferHandledUserIds.add(studentLesson.getUserId())) {
				handleTransferClassInfo(courseList);
			}
			OrgSignupCourse course = courseList.get(0);
			// For by-time orders the remaining durations of all unfinished orders are summed, and
			// a total of zero or less makes the lesson unsignable. A per-times student with any
			// unfinished order is never added here.
			if (ChargeUnit.isByTime(course.getChargeUnit())) {
				int leftTime = 0;
				for (OrgSignupCourse signupCourse : courseList) {
					int orderLeftTime = signupCourse.getLessonCount();
					OrgSignupCourseLesson stat = signupLessonMap.get(signupCourse.getId());
					if (stat != null) {
						orderLeftTime -= stat.getLessonDuration();
					}
					leftTime += orderLeftTime;
				}
				if (leftTime <= 0) {
					log.info("[SignupCourseLesson] leftTime={},lessonDuration={}", leftTime,
							courseLesson.getLessonDuration());
					unSignableList.add(studentLesson);
				}
			}
		}
		return unSignableList;
	}

	/**
	 * Builds a map from lessonId_userId to that pair's paid row, ignoring free rows. When a key
	 * has several paid rows, their durations are added onto the first one found, which changes
	 * that loaded object. Example: split rows of 60 and 30 give one entry of 90.
	 */
	private Map<String, OrgSignupCourseLesson> getSignupCourseLessonMap(Long orgId,
			List<OrgStudentLesson> cancelLessons) {
		List<OrgSignupCourseLesson> signupCourseLessons = getByStudentLessons(orgId, cancelLessons);
		Map<String, OrgSignupCourseLesson> retMap = Maps.newHashMap();
		log.info("[SignupCourseLesson] signupCourseLessons={},cancelLessons={}", signupCourseLessons, cancelLessons);
		for (OrgSignupCourseLesson signupCourseLesson : signupCourseLessons) {
			OrgSignupCourseLesson lesson = retMap.get(getKey(signupCourseLesson));
			if (lesson == null) {
				if (!LessonType.isFree(signupCourseLesson.getLessonType())) {
					retMap.put(getKey(signupCourseLesson), signupCourseLesson);
				}
			} else {
				if (!LessonType.isFree(signupCourseLesson.getLessonType())) {
					lesson.setLessonDuration(signupCourseLesson.getLessonDuration() + lesson.getLessonDuration());
				}
			}
		}
		return retMap;
	}

	/**
	 * Groups orders by user id and keeps the query order within each list, since allocation always
	 * consumes the first order first.
	 */
	private Map<Long, List<OrgSignupCourse>> getUserSignupCourseMap(List<OrgSignupCourse> signupCourses) {
		Map<Long, List<OrgSignupCourse>> stuSignupMap = new HashMap<>();
		for (OrgSignupCourse signupCourse : signupCourses) {
			List<OrgSignupCourse> list = stuSignupMap.get(signupCourse.getUserId());
			if (list == null) {
				list = new ArrayList<>();
				stuSignupMap.put(signupCourse.getUserId(), list);
			}
			list.add(signupCourse);
		}
		return stuSignupMap;
	}

	/**
	 * Gives the per-lesson price of a per-times order, with integer division. The order's last
	 * lesson, where at most one count is left, gets the total minus what was already charged.
	 * Callers only pass orders whose lessonCount is above the consumed count.
	 */
	private long getCountAmount(OrgSignupCourse course, OrgSignupCourseLesson stat) {
		long total = course.getTotalPayPrice();
		long unit = total / course.getLessonCount();
		if (course.getLessonCount() - stat.getLessonCount() > 1) {
			return unit;
		}
		return total - stat.getAmount();
	}

	/**
	 * Pro-rates by duration, multiplying before dividing so truncation happens once. Example: 30
	 * minutes of an order priced 1000 over 120 gives 30 * 1000 / 120 = 250.
	 */
	private long getHourAmount(OrgSignupCourse course, int lessonTime) {
		log.info("OrgSignupCourse={}", course);
		return lessonTime * course.getTotalPayPrice() / course.getLessonCount();
	}

	/**
	 * New rows start with signup order id -1, which marks them as not tied to any order until a
	 * handler sets one. The student lesson's course id becomes the row's class id, and the
	 * resolved course id becomes its course id.
	 */
	private OrgSignupCourseLesson createOrgSignupCourseLesson(Long orgId, OrgStudentLesson studentLesson,
			int lessonDuration, Long courseId) {
		OrgSignupCourseLesson courseLesson = new OrgSignupCourseLesson();
		courseLesson.setOrgId(orgId);
		courseLesson.setCreateTime(new Date());
		courseLesson.setSignupCourseId(-1l);
		courseLesson.setLessonDuration(lessonDuration);
		courseLesson.setClassId(studentLesson.getCourseId());
		courseLesson.setCourseId(courseId);
		courseLesson.setLessonId(studentLesson.getLessonId());
		courseLesson.setUserId(studentLesson.getUserId());
		return courseLesson;
	}

	/**
	 * Whole minutes between two instants, truncated. Example: 09:00 to 10:30 gives 90.
	 */
	private int diffTime(Date startTime, Date endTime) {
		Calendar start = Calendar.getInstance();
		start.setTime(startTime);
		Calendar end = Calendar.getInstance();
		end.setTime(endTime);
		return (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / (60 * 1000));
	}

	/**
	 * Moves every student with at least one order at lessonCount zero or less out of stuSignupMap,
	 * removing them from the caller's map, and returns them keyed the same way.
	 */
	private Map<Long, List<OrgSignupCourse>> filterUnHandleStudent(Map<Long, List<OrgSignupCourse>> stuSignupMap) {
		Map<Long, List<OrgSignupCourse>> unCompleteSignupMap = new HashMap<>();
		Set<Map.Entry<Long, List<OrgSignupCourse>>> set = stuSignupMap.entrySet();
		Iterator<Map.Entry<Long, List<OrgSignupCourse>>> iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, List<OrgSignupCourse>> entry = iter.next();
			for(OrgSignupCourse course:entry.getValue()) {
				if(course.getLessonCount()<=0) {
					unCompleteSignupMap.put(entry.getKey(), entry.getValue());
					iter.remove();
					break;
				}
			}
		}
		return unCompleteSignupMap;
	}

	/**
	 * Returns, per student, the orders that still have something left: no rows yet and a positive
	 * lessonCount, or a consumed count or duration below lessonCount, depending on the charge
	 * unit. Orders with any other charge unit and rows are left out. Students with nothing left
	 * have no entry.
	 */
	private Map<Long, List<OrgSignupCourse>> getUnFinishedOrgSignupCourse(
			Map<Long, OrgSignupCourseLesson> signupLessonsMap, Map<Long, List<OrgSignupCourse>> stuSignupMap) {
		Map<Long, List<OrgSignupCourse>> unFinishedSignup = new HashMap<>();
		Set<Long> stuKeySet = stuSignupMap.keySet();
		for (Long stuKey : stuKeySet) {
			List<OrgSignupCourse> signupCourseList = stuSignupMap.get(stuKey);
			for (OrgSignupCourse course : signupCourseList) {
				OrgSignupCourseLesson stat = signupLessonsMap.get(course.getId());
				List<OrgSignupCourse> list = unFinishedSignup.get(stuKey);
				if (list == null) {
					list = new ArrayList<>();
				}
				if (stat == null) {
					if (course.getLessonCount() > 0) {
						list.add(course);
					}
				} else {
					// Per-times orders compare lesson counts; by-time orders compare consumed
					// duration against lessonCount.
					if (ChargeUnit.BY_TIMES.getCode() == course.getChargeUnit()) {
						if (course.getLessonCount() > stat.getLessonCount()) {
							list.add(course);
						}
					} else if (ChargeUnit.isByTime(course.getChargeUnit())) {
						if (course.getLessonCount() > stat.getLessonDuration()) {
							list.add(course);
						}
					}
				}
				if (!list.isEmpty()) {
					unFinishedSignup.put(stuKey, list);
				}
			}
		}

		return unFinishedSignup;
	}

	/**
	 * Removes all signup rows for the lessons and records the deletion in the change log in one
	 * transaction.
	 */
	@Override
	@Transactional
	public void deleteClassLessons(Long orgId, Collection<Long> lessonIds) {
		signupCourseLessonDao.batchDelLesson(orgId, lessonIds);
		changeLogService.addDelLessonsLog(orgId, lessonIds);
	}

	/**
	 * Runs the same two batch calls, the CANCEL/NORMAL pair and the FREE_CANCEL/FREE pair, on
	 * signup rows and on student lessons of the given users for one lesson, within one
	 * transaction.
	 */
	@Override
	@Transactional
	public void cancelSign(Long orgId, Long lessonId, Collection<Long> userIds) {
		log.info("[SignupCourseLesson] cancel sign.orgId={},lessonId={},userIds={}", orgId, lessonId, userIds);
		signupCourseLessonDao.batchCancelLesson(orgId, lessonId, userIds, LessonType.CANCEL.getCode(),
				LessonType.NORMAL.getCode());
		signupCourseLessonDao.batchCancelLesson(orgId, lessonId, userIds, LessonType.FREE_CANCEL.getCode(),
				LessonType.FREE.getCode());
		studentLessonDao.batchUpdateLessonType(userIds, lessonId, LessonType.CANCEL.getCode(), LessonType.NORMAL.getCode());
		studentLessonDao.batchUpdateLessonType(userIds, lessonId, LessonType.FREE_CANCEL.getCode(), LessonType.FREE.getCode());
	}

	/**
	 * Deletes the signup rows for the given users and lessons, then logs the ids of the matching
	 * student lessons, if any exist.
	 */
	@Override
	@Transactional
	public void deleteStudentLessons(Long orgId, Collection<Long> userIds, Collection<Long> lessonIds) {
		signupCourseLessonDao.batchDelStuLesson(orgId, userIds, lessonIds);
		List<OrgStudentLesson> studentLessons = studentLessonDao.getAllStuLessonsBy(orgId, userIds, lessonIds,
				new String[] { "id" });
		if (studentLessons != null && studentLessons.size() > 0) {
			List<Long> ids = ListUtil.toKeyList(studentLessons, "id", OrgStudentLesson.class);
			changeLogService.addDelStuLessonsLog(orgId, ids);
		}
	}

	/**
	 * Reallocates every class id returned by selectOneToOneClassId, with duplicates removed,
	 * across all its student lessons. It then persists each lesson with a fresh update time, since
	 * the allocation only changed them in memory.
	 */
	@Override
	public void syncHistoryData(Long orgId) {
		List<Long> courseIds = studentCourseDao.selectOneToOneClassId(orgId);
		Set<Long> courseIdSet = new HashSet<Long>(courseIds);
		for (Long id : courseIdSet) {
			log.info("[SignupCourseLesson] update 1v1 data.orgId={},courseId={}", orgId, id);
			List<OrgStudentLesson> lessons = studentLessonDao.getByCourseIdsUserIds(orgId, Arrays.asList(id), null);
			if (lessons != null && lessons.size() > 0) {
				saveSignupCourseLessons(orgId, id, lessons);
				for (OrgStudentLesson lesson : lessons) {
					lesson.setUpdateTime(new Date());
					studentLessonDao.update(lesson);
				}
			}
		}
	}

	/**
	 * Pages through the organization's signup rows, 10000 at a time, until an empty page, and
	 * checks each page.
	 */
	@Override
	@Transactional
	public void validateData(Long orgId) {
		PageDto pageDto = new PageDto();
		pageDto.setPageSize(10000);
		List<OrgSignupCourseLesson> signupCourseLessons = signupCourseLessonDao.listByOrg(orgId, pageDto,
				new String[] { "id", "lessonId", "userId", "lessonType" });

		while (signupCourseLessons != null && signupCourseLessons.size() > 0) {
			log.info("[SignupCourseLesson] signupCourseLessons size={}", signupCourseLessons.size());
			validateSignupCourseLessons(signupCourseLessons);
			pageDto.setPageNum(pageDto.getPageNum() + 1);
			signupCourseLessons = signupCourseLessonDao.listByOrg(orgId, pageDto,
					new String[] { "id", "lessonId", "userId", "lessonType" });
		}
	}

	/**
	 * Compares each signup row with its student lesson by lessonId_userId. Rows with no student
	 * lesson, rows whose student lesson is OTHER, and rows whose type differs from the student
	 * lesson are collected, and these key sets are only logged.
	 */
	private void validateSignupCourseLessons(List<OrgSignupCourseLesson> signupCourseLessons) {
		Set<Long> lessonIds = new HashSet<>();
		Set<Long> userIds = new HashSet<>();
		Map<String, OrgSignupCourseLesson> courseLessonMap = new HashMap<String, OrgSignupCourseLesson>();
		for (OrgSignupCourseLesson lesson : signupCourseLessons) {
			lessonIds.add(lesson.getLessonId());
			userIds.add(lesson.getUserId());
		}
		List<OrgStudentLesson> studentLessons = studentLessonDao.getByLessonIdsStudentIds(lessonIds, userIds);
		Map<String, OrgStudentLesson> stuLessonMap = new HashMap<>();
		for (OrgStudentLesson studentLesson : studentLessons) {
			stuLessonMap.put(studentLesson.getLessonId() + "_" + studentLesson.getUserId(), studentLesson);
		}
		Set<String> invalidKeys = new HashSet<>();
		Set<String> delKeys = new HashSet<>();
		Set<String> errorKeys = new HashSet<>();
		for (OrgSignupCourseLesson lesson : signupCourseLessons) {
			String key = lesson.getLessonId() + "_" + lesson.getUserId();
			if (stuLessonMap.get(key) == null) {
				delKeys.add(key);
			} else {
				if (stuLessonMap.get(key).getLessonType() == LessonType.OTHER.getCode()) {
					errorKeys.add(key);
				}
			}
			if (stuLessonMap.get(key) != null && stuLessonMap.get(key).getLessonType() != lesson.getLessonType()) {
				invalidKeys.add(key);
			}
		}
		log.info("[SignupCourseLesson] delKeys={},invalidKeys={},errorKeys={}", delKeys, invalidKeys, errorKeys);
	}

	/**
	 * Pages through the organization's CANCEL student lessons, 10000 at a time, until an empty
	 * page.
	 */
	@Override
	@Transactional
	public void validateLessonType(Long orgId) {
		PageDto pageDto = new PageDto();
		pageDto.setPageSize(10000);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("orgId", orgId);
		param.put("lessonType", LessonType.CANCEL.getCode());
		List<OrgStudentLesson> studentLessons = studentLessonDao.queryByCondition(param, pageDto,
				new String[] { "id", "lessonId", "userId", "lessonType" });
		while (studentLessons != null && studentLessons.size() > 0) {
			log.info("[SignupCourseLesson] studentLessons size={}", studentLessons.size());
			validateStudentLessonSign(studentLessons);
			pageDto.setPageNum(pageDto.getPageNum() + 1);
			studentLessons = studentLessonDao.queryByCondition(param, pageDto,
					new String[] { "id", "lessonId", "userId", "lessonType" });
		}
	}

	private void validateStudentLessonSign(List<OrgStudentLesson> studentLessons) {
	}

	/**
	 * Pages through LEAVE and ABSENT sign records between the two times and reallocates every one
	 * that the course's consume rule does not judge FINISHED. Each such lesson that comes out with
	 * a cancel type is persisted, and its id is logged at the end.
	 */
	@Override
	public void validateCancelData(Long orgId, Date startTime, Date endTime) {
		Set<Integer> status = new HashSet<>();
		status.add(SignStatus.LEAVE.getCode());
		status.add(SignStatus.ABSENT.getCode());
		PageDto pageDto = new PageDto();
		pageDto.setPageSize(10000);
		Map<Long, OrgCourseConsumeRule> ruleMap = new HashMap<>();
		List<OrgLessonSign> signList = orgLessonSignDao.listByStatus(orgId, status, startTime, endTime, pageDto);
		Set<Long> stuLessonIds = new HashSet<>();
		int number = 1;
		while (signList != null && signList.size() > 0) {
			log.info("[SignupCourseLesson] SignList size={},pageDto={}", signList.size(), pageDto);
			if (signList != null && signList.size() > 0) {
				for (OrgLessonSign sign : signList) {
					// Rules are cached per course id, including a null result, so a course without
					// a rule is queried only once.
					OrgCourseConsumeRule rule = ruleMap.get(sign.getCourseId());
					if (rule == null) {
						rule = ruleDao.getRuleByCourseId(orgId, sign.getCourseId());
						ruleMap.put(sign.getCourseId(), rule);
					}
					if (rule == null) {
						continue;
					}
					LessonStatus lessonStatus = kexiaoApiService.getKexiaoStatus(sign, rule.getRuleValue());
					if (lessonStatus == LessonStatus.FINISHED) {
						continue;
					}
					List<OrgStudentLesson> lessons = studentLessonDao.getByLessonIdsAndUserIds(
							Arrays.asList(sign.getLessonId()), Arrays.asList(sign.getUserId()), 0);
					if (lessons != null && lessons.size() > 0) {
						saveSignupCourseLessons(orgId, sign.getCourseId(), lessons);
						for (OrgStudentLesson lesson : lessons) {
							// Only lessons whose recomputed type is a cancel type are written
							// back.
							if (LessonType.isCancel(lesson.getLessonType())) {
								stuLessonIds.add(lesson.getId());
								lesson.setUpdateTime(new Date());
								studentLessonDao.update(lesson);
							}
						}
					}
				}
			}
			// The first page was requested before the loop, so the counter starts at 1 and moves
			// on before each next query.
			number++;
			pageDto.setPageNum(number);
			signList = orgLessonSignDao.listByStatus(orgId, status, startTime, endTime, pageDto);
		}
		log.info("[SignupCourseLesson] validate student lesson Id={},startTime={},endTime={}", stuLessonIds, startTime,
				endTime);
	}
}
