/*
 * Builds lesson-consumption ("kexiao") statistics for students: purchased, arranged, consumed,
 * cancelled, refunded and transferred lesson numbers and amounts. It reads signup orders, their
 * lessons, refunds, transfer records and student lessons through the DAOs and folds them into
 * KexiaoStatistics objects. Most queries follow one order. Purchase data comes first because it
 * fixes completeStatus, which addBuyData, addKexiaoData and addTransferData check. Then come
 * lessons, then refunds, which are merged per purchase and class, with refunds before SUPPORT_TIME
 * recomputed by handleHistoryRefundData. Transfers and type OTHER student lessons come last. Rows
 * are joined through string keys "userId_classId" or "purchaseId_classId", and some paths create
 * in-memory orders or refunds where a student course or a refunded order has no matching row.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.constant.ClassOrderCompleteStatus;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constant.TransferClassStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassInfoDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassInfo;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dto.StudentCourseKexiaoDocument;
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
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.sal.common.api.CourseApiService;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoSignupCourseStat;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStudentStat;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps no per-call state in fields; each query builds its result objects fresh from DAO reads, so
 * concurrent calls share only the injected collaborators.
 */
@Service
public class KexiaoApiServiceImpl implements KexiaoApiService {

    private static final Logger log = LoggerFactory.getLogger(KexiaoApiServiceImpl.class);

    /**
     * Paid signup orders; each row carries userId, classId, signupPurchaseId, lessonCount,
     * totalPayPrice and a status.
     */
    @Autowired
    private OrgSignupCourseDao signupCourseDao;
    /**
     * Lessons booked against an order, linked back to the order through signupCourseId and
     * carrying type, kexiao status, amount and duration.
     */
    @Autowired
    private OrgSignupCourseLessonDao signupCourseLessonDao;
    @Autowired
    private OrgSignupRefundDao refundDao;
    /**
     * Supplies class consume rules and the class-id-to-course-id mapping.
     */
    @Autowired
    private CourseApiService courseApiService;
    /**
     * Transfer records hold the moved money and lesson counts; they are found through the info
     * rows of transferClassInfoDao by transferNumber.
     */
    @Autowired
    private TxTransferClassRecordDao transferClassRecordDao;
    @Autowired
    private TxTransferClassInfoDao transferClassInfoDao;
    @Autowired
    private OrgCourseDao courseDao;
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    @Autowired
    private OrgStudentCourseDao studentcourseDao;
    /**
     * Only finishCountMoney reads from this DAO, to get its base totals.
     */
    @Autowired
    private OrgStudentKexiaoRecordDao orgStudentKexiaoRecordDao;

    @Override
    public LessonStatus getKexiaoStatus(OrgLessonSign sign, int rule){
        int byteCode = 0;
        if(sign.getStatus().intValue() == SignStatus.SIGNED.getCode()){
            byteCode = 1;
        }else if(sign.getStatus().intValue() == SignStatus.LEAVE.getCode()){
            byteCode = 2;
        }else if(sign.getStatus().intValue() == SignStatus.ABSENT.getCode()){
            byteCode = 4;
        }else{
            //UnSign does not consume
            log.info("[Kexiao] UnSign.sign={}",sign);
        }

        int result = (byteCode&rule);
        if(result > 0){
            return LessonStatus.FINISHED;
        }
        return LessonStatus.UN_START;
    }

    @Override
    public String getLeftAmountStr(KexiaoStatistics stat){
        String remainTuition = "0.00";
        if(stat != null) {
            if (stat.getCompleteStatus() != 0) {
                remainTuition = "--";
            } else {
                remainTuition = NumberUtil.convertFenToYuan(stat.getLeftAmount());
            }
        }
        return remainTuition;
    }

    @Override
    public void setStudentLessonKexiaoStatus(
            Collection<OrgStudentLesson> studentLessons) {
        // Collects the distinct class ids first so the consume rules come back from one batch call
        // instead of one call per lesson.
        Set<Long> classIds = new HashSet<>();
        for(OrgStudentLesson lesson : studentLessons){
            classIds.add(lesson.getCourseId());
        }
        Set<OrgStudentLesson> signKexiaoLessons = new HashSet<>();
        Set<OrgStudentLesson> timeKexiaoLessons = new HashSet<>();
        Map<Long, OrgCourseConsumeRule> consumeRuleMap = courseApiService.getClassRule(classIds);
        for (OrgStudentLesson lesson : studentLessons) {
            OrgCourseConsumeRule rule = consumeRuleMap.get(lesson.getCourseId());
            // A class missing from the rule map, or with rule value 0, falls into the
            // duration-based group; any other rule value goes to the sign-based group.
            if (rule == null || rule.getRuleValue() == 0) {//无规则按上课时长消课
                timeKexiaoLessons.add(lesson);
            }else{
                //有规则处理
                signKexiaoLessons.add(lesson);
            }
        }

    }

    @Override
    public LessonStatus getKexiaoStatus(Date startTime){
        return startTime.compareTo(new Date()) > 0 ? LessonStatus.UN_START : LessonStatus.FINISHED;
    }

    @Override
    public Map<Long, KexiaoStudentStat> queryUserKexiaoStat(Long orgId, Collection<Long> userIds) {
        Map<Long, KexiaoStudentStat> ret = new HashMap<>();
        if(userIds == null || userIds.size() < 1){
            return ret;
        }
        // Student course rows of every status (status filter null); these are compared with the
        // paid orders to find enrolments that lack an order.
        List<OrgStudentCourse> studentCourseList = studentcourseDao.listByUserIds(orgId, userIds, null);
        List<OrgSignupCourse> signupCourseList = signupCourseDao.searchByUserIdsAndClassId(userIds, null, orgId, SignupCourseStatus.PAY_SUCCESS);
        if(signupCourseList == null || signupCourseList.isEmpty()){
            signupCourseList = new ArrayList<>();
        }
        // "userId_classId" pairs that already have a real order; student courses in this set are
        // skipped below.
        Set<String> userCourseSet = new HashSet<>();
        for(OrgSignupCourse signupCourse : signupCourseList){
            userCourseSet.add(signupCourse.getUserId() + "_" + signupCourse.getClassId());
        }
        // Suffix for generated purchase ids. generatePurchaseId multiplies the current millis by
        // 10 and adds it, so at millis 1000 the first two generated ids are 10000 and 10001.
        int index = 0;
        for(OrgStudentCourse studentCourse : studentCourseList){
            if(userCourseSet.contains(studentCourse.getUserId() + "_" + studentCourse.getCourseId())){
                //已经存在
                continue;
            }
            // A NORMAL student course without an order is only logged and gets no order in memory.
            if(studentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()){
                log.warn("[Kexiao] student course not exist order.studentCourse={}",studentCourse);
                continue;
            }
            //订单数据不存在，但实际报名状态是报名成功的，给该用户生成一订单。
            OrgSignupCourse signupCourse = new OrgSignupCourse();
            signupCourse.setLessonCount(0);
            signupCourse.setSignupPurchaseId(generatePurchaseId(index++));
            signupCourse.setOrgCourseId(studentCourse.getRealCourseId());
            signupCourse.setClassId(studentCourse.getCourseId());
            signupCourse.setUserId(studentCourse.getUserId());
            signupCourse.setChargeUnit(studentCourse.getChargeUnit());
            signupCourse.setOrgId(orgId);
            signupCourse.setUpdateTime(studentCourse.getCreateTime());
            signupCourse.setStatus(SignupCourseStatus.QUIT_CLASS.getCode());
            signupCourseList.add(signupCourse);
            log.info("[Kexiao] create signupCourse={}",signupCourse);
        }

        // Keyed "purchaseId_classId", the key the refunds are matched with later; a later order
        // with the same key replaces the earlier one.
        Map<String, OrgSignupCourse> signupCourseMap = new HashMap<>();
        for(OrgSignupCourse signupCourse : signupCourseList){
            String key = getUniqueId(signupCourse); //purchaseId_classId
            signupCourseMap.put(key, signupCourse);
        }

        // completeStatus per "userId_classId": 0 while every order of the pair is computable, 1
        // once any is not. Take two orders for user 7 in class 3, the first with lessonCount 10
        // and the second PAY_SUCCESS with lessonCount 0. The first stores 0 and the second
        // overwrites it with 1.
        Map<String, Integer> userCourseCompleteStatusMap = new HashMap<>();
        for(OrgSignupCourse signupCourse : signupCourseList){
            String key = getKey(signupCourse.getUserId(), signupCourse.getClassId());
            Integer status = userCourseCompleteStatusMap.get(key);
            if(status == null){
                if(isComputable(signupCourse)){
                    status = 0;
                }else{
                    status = 1;
                }
                userCourseCompleteStatusMap.put(key, status);
                continue;
            }
            if(!isComputable(signupCourse)){
                userCourseCompleteStatusMap.put(key, 1);
            }
        }
        for(OrgSignupCourse signupCourse : signupCourseList){
            // The stat's completeStatus is reset to the current pair's value before addBuyData, so
            // buy amounts of computable pairs are added even if another pair of the same user is
            // incomplete.
            KexiaoStudentStat stat = ret.get(signupCourse.getUserId());
            if(stat == null){
                //无购买记录的不消课
                stat = new KexiaoStudentStat();
                stat.setCompleteStatus(1);
                ret.put(signupCourse.getUserId(), stat);
            }
            String key = getKey(signupCourse.getUserId(), signupCourse.getClassId());
            stat.setCompleteStatus(userCourseCompleteStatusMap.get(key));
            addBuyData(signupCourse, stat);
            stat.splitContractNumber(signupCourse);
        }

        // After the buy data, a user with any incomplete pair is marked 1. This makes the later
        // addKexiaoData and transfer steps skip that user entirely.
        Set<String> keySet = userCourseCompleteStatusMap.keySet();
        if(keySet != null){
            for(String key : keySet){
                long userId = Long.parseLong(key.split("_")[0]);
                if(userCourseCompleteStatusMap.get(key) != 0){
                    // Each key came from an order that already created this user's stat in the
                    // loop above, so the lookup finds an entry.
                    ret.get(userId).setCompleteStatus(1);
                }
            }
        }
        log.info("[Kexiao] result={},userCourseCompleteStatusMap={}",ret,userCourseCompleteStatusMap);

        // All order lessons of the users, with no lesson or status filter. They are grouped by
        // order id so handleHistoryRefundData can count an order's consumed lessons.
        List<OrgSignupCourseLesson> courseLessons = signupCourseLessonDao.listByUserIdAndLessonId(userIds, null, null);
        Map<Long, List<OrgSignupCourseLesson>> lessonMap = new HashMap<>();
        for(OrgSignupCourseLesson lesson : courseLessons){
            KexiaoStudentStat stat = ret.get(lesson.getUserId());
            if(stat == null){
                stat = new KexiaoStudentStat();
                ret.put(lesson.getUserId(), stat);
            }
            List<OrgSignupCourseLesson> list = lessonMap.get(lesson.getSignupCourseId());
            if(list == null){
                list = new ArrayList<>();
                lessonMap.put(lesson.getSignupCourseId(), list);
            }
            list.add(lesson);

            addKexiaoData(lesson,stat);
            stat.splitKexiaoNumber(lesson);

        }
        log.info("[Kexiao] result={}",ret);

        List<OrgSignupRefund> refundList = refundDao.listOrderByUserIds(orgId, userIds);
        log.info("[Kexiao] Refund list={}", refundList);
        // Refunded orders that have no refund row get an in-memory full refund; these are appended
        // before merging so they go through the same steps as stored refunds.
        Map<Long, OrgSignupRefund> refundMap = createRefundRecord(orgId, signupCourseList, refundList);
        if(refundMap != null && refundMap.size() > 0){
            if(refundList == null || refundList.isEmpty()){
                refundList = new ArrayList<>();
            }
            refundList.addAll(refundMap.values());
        }
        // After this, at most one refund exists per "purchaseId_classId", carrying the summed fee,
        // price and counts.
        refundList = mergeRefund(refundList);
        log.info("[Kexiao] Refund list={}", refundList);
        log.info("[Kexiao] signupCourseMap={},courseLessonMap={}",signupCourseMap,lessonMap);
        for(OrgSignupRefund refund : refundList){
            OrgSignupCourse signupCourse = signupCourseMap.get(getUniqueId(refund));
            List<OrgSignupCourseLesson> lessons = null;
            log.info("[Kexiao] Refund signupCourse={}", signupCourse);
            // In-memory orders have a null id, so their lessons list stays null and
            // handleHistoryRefundData finds no consumed lessons for them.
            if(signupCourse == null || signupCourse.getId() == null || signupCourse.getId() <= 0){
            }else {
                lessons = lessonMap.get(signupCourse.getId());
            }
            // Only a refund older than SUPPORT_TIME with no refunded lessons, whose order is found
            // and is in a refunded status, has its lesson count and price recomputed.
            if(signupCourse == null
                    || !isHistoryRefund(refund)
                    || !isRefunded(signupCourse.getStatus())){
                log.info("No need handle.signupCourse={}", signupCourse);
                continue;
            }
            handleHistoryRefundData(refund, signupCourse, lessons);
        }

        log.info("[Kexiao] Refund list={},signupCourseMap={}", refundList, signupCourseMap);
        for(OrgSignupRefund refund : refundList){
            KexiaoStudentStat stat = ret.get(refund.getUserId());
            if(stat == null){
                stat = new KexiaoStudentStat();
                ret.put(refund.getUserId(), stat);
            }

            // A refund whose order is not in the map still creates an empty stat for the user but
            // adds no amounts; otherwise the pair's own completeStatus decides whether it counts.
            OrgSignupCourse signupCourse = signupCourseMap.get(getUniqueId(refund));
            log.info("[Kexiao] Refund purchaseId={}", refund.getSignupPurchaseId());
            if(signupCourse != null) {
                String key = getKey(signupCourse.getUserId(), signupCourse.getClassId());
                addRefundData(refund, stat,userCourseCompleteStatusMap.get(key));
                stat.splitRefundNumber(refund);
            }
        }
        log.info("[Kexiao] result={}",ret);

        // Transfers in INIT or SUCCESS status, grouped by the userId of the transfer info row.
        Map<Long,List<TxTransferClassRecord>> recordListMap = getTxTransferClassRecordList(userIds);

        Set<Long> userIdSet = recordListMap.keySet();
        for(Long userId : userIdSet){
            KexiaoStudentStat stat = ret.get(userId);
            if(stat == null){
                stat = new KexiaoStudentStat();
                ret.put(userId, stat);
            }
            List<TxTransferClassRecord> list = recordListMap.get(userId);
            if(list != null && list.size() > 0){
                for(TxTransferClassRecord record : list){
                    addTransferData(record,stat);
                    stat.splitTransferNumber(record);
                }
            }
        }
        log.info("[Kexiao] result={}",ret);

        // Type OTHER student lessons, loaded with only the four listed columns. Each one adds to
        // the arranged normal count and, if finished, to the consumed normal count, whatever the
        // completeStatus.
        List<OrgStudentLesson> lessons = studentLessonDao.listByUserIdsAndLessonType(orgId, userIds,
                Arrays.asList(LessonType.OTHER.getCode()), new String[]{"id", "userId", "courseId", "kexiaoStatus"});

        for(OrgStudentLesson lesson : lessons){
            KexiaoStudentStat stat = ret.get(lesson.getUserId());
            if(stat == null){
                stat = new KexiaoStudentStat();
                ret.put(lesson.getUserId(), stat);
            }
            if(lesson.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()) {
                stat.setKexiaoNormalCount(stat.getKexiaoNormalCount()+1);
            }
            stat.setArrangeNormalCount(stat.getArrangeNormalCount()+1);
        }
        log.info("[Kexiao] result={}",ret);
        log.info("KexiaoStatistics queryKexiaoStatByStudentClass ,params={},{},{},result={}",
                new Object[]{orgId,userIds,ret});
        return ret;
    }

    private boolean isHistoryRefund(OrgSignupRefund refund) {
        // Both conditions must hold. For example, a refund created before the cutoff with
        // refundLessonCount 0 is historical, while one with refundLessonCount 3 is not. createTime
        // and refundLessonCount must be non-null.
        return refund.getCreateTime().compareTo(SUPPORT_TIME) < 0
                && refund.getRefundLessonCount() < 1;
    }

    private String getUniqueId(OrgSignupCourse signupCourse) {
        // The order side of the join key; it must produce the same string as the refund overload
        // below for the pair to match.
        return signupCourse.getSignupPurchaseId() + "_" + signupCourse.getClassId();
    }

    private String getUniqueId(OrgSignupRefund refund) {
        return refund.getSignupPurchaseId() + "_" + refund.getClassId();
    }

    private long generatePurchaseId(int index){
        // Scales millis by 10 so a small index can be added for ids generated in the same call.
        return System.currentTimeMillis()*10+index;
    }

    private boolean isComputable(OrgSignupCourse signupCourse){
        // An order can be counted when it has lessons bought, or has ended by quitting the class
        // or the purchase. A PAY_SUCCESS order with lessonCount 0 is not computable.
        return signupCourse.getLessonCount() > 0
                || signupCourse.getStatus() == SignupCourseStatus.QUIT_CLASS.getCode()
                || signupCourse.getStatus() == SignupCourseStatus.QUIT_PURCHASE.getCode();
    }

    /**
     * Cutoff for isHistoryRefund, parsed once when the class loads.
     */
    private static final Date SUPPORT_TIME = DateUtil.getStrToDate("yyyy-MM-dd mm:HH:ss", "2017-06-01 00:00:00");

    /**
     * Creates, for each refunded order that has no refund keyed "purchaseId_classId", a refund for
     * the whole paid price with zero lessons and zero kexiao. The result is keyed by the order id.
     * refundList must be non-null. For example, an order with purchase 88, class 3, status
     * QUIT_CLASS and 50000 paid, and no "88_3" refund, yields a refund with fee 50000 and lesson
     * count 0.
     */
    public Map<Long, OrgSignupRefund> createRefundRecord(long orgId, List<OrgSignupCourse> signupCourseList, List<OrgSignupRefund> refundList){
        log.debug("[Kexiao] Create refund record.signupCourseList={}",signupCourseList);
        Map<Long, OrgSignupRefund> ret = new HashMap<>();
        if(signupCourseList == null || signupCourseList.size() < 1){
            return ret;
        }

        Set<Long> classIds = new HashSet<>();
        Set<Long> userIds = new HashSet<>();
        Set<String> keySet = new HashSet<>();
        for(OrgSignupCourse course : signupCourseList){
            classIds.add(course.getClassId());
            userIds.add(course.getUserId());
            keySet.add(course.getUserId() + "_" + course.getClassId());
        }
        log.info("[Kexiao] create refund record.classIds={},userIds={},keySet={}",
                new Object[]{classIds,userIds,keySet});
        if(classIds.isEmpty()){
            log.info("[Kexiao] not need to handle");
            return ret;
        }
        Set<String> refundPurchaseIds = new HashSet<>();
        for(OrgSignupRefund refund : refundList){
            refundPurchaseIds.add(getUniqueId(refund)); //purchaseId_classId
        }

        for(OrgSignupCourse course : signupCourseList){
            if(isRefunded(course.getStatus()) && !refundPurchaseIds.contains(getUniqueId(course))){
                OrgSignupRefund refund = new OrgSignupRefund();
                // Falls back to the order's creation time when it was never updated, so
                // isHistoryRefund always has a time to compare.
                refund.setCreateTime(course.getUpdateTime() == null?course.getCreateTime():course.getUpdateTime());
                refund.setSignupPurchaseId(course.getSignupPurchaseId());
                refund.setRefundLessonCount(0L);
                refund.setRefundFee(course.getTotalPayPrice());
                refund.setClassId(course.getClassId());
                refund.setCourseId(course.getOrgCourseId());
                refund.setChargeUnit(course.getChargeUnit());
                refund.setUserId(course.getUserId());
                refund.setOrgId(course.getOrgId());
                refund.setKexiaoMoney(0L);
                refund.setKexiaoCount(0L);
                ret.put(course.getId(), refund);
            }
        }


        return ret;
    }

    @Override
    public Map<String, KexiaoStatistics> queryClassKexiaoStatByUserIds(Long orgId, Collection<Long> userIds){
        Map<String, KexiaoStatistics> ret = new HashMap<>();
        if(userIds == null || userIds.size() < 1){
            return ret;
        }

        List<OrgSignupCourse> signupCourseList = signupCourseDao.searchByUserIdsAndClassId(userIds, null, orgId, SignupCourseStatus.PAY_SUCCESS);
        for(OrgSignupCourse signupCourse : signupCourseList){
            String key = getKey(signupCourse.getUserId(), signupCourse.getClassId());
            KexiaoStatistics stat = ret.get(key);
            if(stat == null){
                stat = new KexiaoStatistics();
                stat.setCompleteStatus(0);
                ret.put(key, stat);
            }
            // Once any order of the key is not computable the key stays at 1; a later computable
            // order does not reset it.
            if(!isComputable(signupCourse)){
                stat.setCompleteStatus(1);
            }
            addBuyData(signupCourse, stat);
        }
        Map<String, OrgSignupCourse> signupCourseMap = new HashMap<>();
        for(OrgSignupCourse signupCourse : signupCourseList){
            String key = getUniqueId(signupCourse); //purchaseId_classId
            signupCourseMap.put(key, signupCourse);
        }

        List<OrgSignupCourseLesson> courseLessons = signupCourseLessonDao.listByUserIdAndLessonId(userIds, null, null);
        Map<Long, List<OrgSignupCourseLesson>> lessonsMap = new HashMap<>();
        for(OrgSignupCourseLesson lesson : courseLessons){
            String key = getKey(lesson.getUserId(), lesson.getClassId());
            KexiaoStatistics stat = ret.get(key);
            if(stat == null){
                // A key seen only through lessons, refunds, transfers or OTHER lessons gets a
                // KexiaoStudentStat, which is stored under the KexiaoStatistics type.
                stat = new KexiaoStudentStat();
                ret.put(key, stat);
            }
            addKexiaoData(lesson, stat);
            // Lessons with no positive order id are counted but cannot be linked to an order for
            // history refund recomputation.
            if(lesson.getSignupCourseId() > 0) {
                List<OrgSignupCourseLesson> lessonList = lessonsMap.get(lesson.getSignupCourseId());
                if (lessonList == null) {
                    lessonList = new ArrayList<>();
                    lessonsMap.put(lesson.getSignupCourseId(), lessonList);
                }
                lessonList.add(lesson);
            }
        }

        List<OrgSignupRefund> refundList = refundDao.listOrderByUserIds(orgId, userIds);
        refundList = mergeRefund(refundList);
        // History refunds are recomputed in a pass of their own so that every refund is already
        // final when the next loop adds the amounts.
        for(OrgSignupRefund refund : refundList){
             //历史退费特殊处理
            if(isHistoryRefund(refund)) {
                OrgSignupCourse signupCourse = signupCourseMap.get(getUniqueId(refund));
                if (signupCourse == null || !isRefunded(signupCourse.getStatus())) {
                    continue;
                }
                handleHistoryRefundData(refund, signupCourse, lessonsMap.get(signupCourse.getId()));
            }
        }
        for(OrgSignupRefund refund : refundList){
            String key = getKey(refund.getUserId(), refund.getClassId());
            KexiaoStatistics stat = ret.get(key);
            if(stat == null){
                stat = new KexiaoStudentStat();
                ret.put(key, stat);
            }
            log.debug("[KexiaoStatistics] statistics={}",stat);
            // Refunds use the key's own completeStatus, so refunds of incomplete keys add nothing.
            addRefundData(refund, stat,stat.getCompleteStatus());
        }

        Map<Long,List<TxTransferClassRecord>> recordListMap = getTxTransferClassRecordList(userIds);

        Set<Long> keySet = recordListMap.keySet();
        for(Long userId : keySet){
            List<TxTransferClassRecord> list = recordListMap.get(userId);
            if(list != null && list.size() > 0){
                for(TxTransferClassRecord record : list){
                    // Transfers are charged to the transfer-out user and class, so the amount
                    // lands on the class the lessons left.
                    String key = getKey(record.getTransferOutUserId(), record.getTransferOutClassId());
                    KexiaoStatistics stat = ret.get(key);
                    if(stat == null){
                        stat = new KexiaoStudentStat();
                        ret.put(key, stat);
                    }
                    addTransferData(record,stat);
                }
            }
        }

        List<OrgStudentLesson> lessons = studentLessonDao.listByUserIdsAndLessonType(orgId, userIds,
                Arrays.asList(LessonType.OTHER.getCode()), new String[]{"id", "userId", "courseId", "kexiaoStatus"});

        for(OrgStudentLesson lesson : lessons){
            String key = getKey(lesson.getUserId(), lesson.getCourseId());
            KexiaoStatistics stat = ret.get(key);
            if(stat == null){
                stat = new KexiaoStudentStat();
                ret.put(key, stat);
            }
            // Here a consumed type -1 lesson adds to the normal consumed count, while each one adds
            // to the normal arranged count.
            if(lesson.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()) {
                stat.setKexiaoNormalNumber(stat.getKexiaoNormalNumber()+1);
            }
            stat.setArrangeNormalNumber(stat.getArrangeNormalNumber()+1);
        }

        log.info("KexiaoStatistics queryKexiaoStatByStudentClass ,params={},{},{},result={}",new Object[]{orgId,userIds,ret});

        return ret;
    }

    private String getKey(long userId, long classId) {
        return userId + "_" + classId;
    }

    private Map<Long,List<TxTransferClassRecord>> getTxTransferClassRecordList(Collection<Long> userIds) {
        // Only INIT and SUCCESS transfers count; other statuses are ignored.
        List<Integer> status = Arrays.asList(TransferClassStatus.INIT.getCode(),TransferClassStatus.SUCCESS.getCode());
        List<TxTransferClassInfo> transferClassInfos = transferClassInfoDao.listByUserIds(userIds,status);
        return getUserIdToRecordListMap(transferClassInfos);
    }

    private Map<Long,List<TxTransferClassRecord>> getTxTransferClassRecordList(Collection<Long> userIds, Long classId) {
        List<Integer> status = Arrays.asList(TransferClassStatus.INIT.getCode(),TransferClassStatus.SUCCESS.getCode());
        List<TxTransferClassInfo> transferClassInfos = transferClassInfoDao.listByUserIdsAndClassId(userIds,classId,status);
        return getUserIdToRecordListMap(transferClassInfos);
    }

    /**
     * Joins transfer info rows to their records through transferNumber and groups the records by
     * the info row's userId. Empty info gives an empty map without calling the record DAO. Each
     * record's number comes from the query made with those info numbers, so its info lookup finds
     * an entry.
     */
    private Map<Long,List<TxTransferClassRecord>> getUserIdToRecordListMap(List<TxTransferClassInfo> transferClassInfos) {
        Map<Long,List<TxTransferClassRecord>> ret = new HashMap<>();
        Map<Long,TxTransferClassInfo> numberMap = CollectionHelper.toKeyMap(transferClassInfos, "transferNumber");
        List<Long> transferNumbers = ListUtil.toKeyList(transferClassInfos,"transferNumber",TxTransferClassInfo.class);
        List<TxTransferClassRecord> recordList = new ArrayList<>();
        if(transferNumbers != null && transferNumbers.size() > 0){
            recordList = transferClassRecordDao.listByTransferNumbers(transferNumbers);
        }
        for(TxTransferClassRecord record : recordList){
            long number = record.getTransferNumber();
            TxTransferClassInfo classInfo = numberMap.get(number);
            List<TxTransferClassRecord> list = ret.get(classInfo.getUserId());
            if(list == null){
                list = new ArrayList<>();
                ret.put(classInfo.getUserId(), list);
            }
            list.add(record);
        }
        return ret;
    }

    private void addBuyData(OrgSignupCourse signupCourse, KexiaoStatistics stat) {
        // Adds the paid price and KexiaoUtil.getClassNumber of the order only while the target is
        // complete (0); incomplete targets keep their contract values.
        log.info("[Kexiao] signupCourse={},KexiaoStatistics={}",signupCourse,stat);

        if(stat.getCompleteStatus() == 0) {
            stat.setContractAmount(stat.getContractAmount() + signupCourse.getTotalPayPrice());
            stat.setContractNumber(stat.getContractNumber() + KexiaoUtil.getClassNumber(signupCourse));
        }
    }

    /**
     * Sorts one order lesson into the counters by type. NORMAL adds amount and number to arranged,
     * and to consumed if FINISHED. FREE adds numbers only. CANCEL and FREE_CANCEL add to the
     * cancel numbers. Any other type adds nothing. Lesson type and kexiao status must be non-null.
     */
    private void addKexiaoData(OrgSignupCourseLesson lesson, KexiaoStatistics stat){
        if(stat.getCompleteStatus() != 0){
            return;
        }
        if(lesson.getLessonType().intValue() == LessonType.NORMAL.getCode()){
            if(lesson.getKexiaoStatus().intValue() == LessonStatus.FINISHED.getStatus()){
                stat.setKexiaoNormalAmount(stat.getKexiaoNormalAmount() + lesson.getAmount());
                stat.setKexiaoNormalNumber(stat.getKexiaoNormalNumber() + getLessonNumber(lesson));
            }
            stat.setArrangeNormalAmount(stat.getArrangeNormalAmount() + lesson.getAmount());
            stat.setArrangeNormalNumber(stat.getArrangeNormalNumber() + getLessonNumber(lesson));
        }else if(lesson.getLessonType().intValue() == LessonType.FREE.getCode()){
            if(lesson.getKexiaoStatus().intValue() == LessonStatus.FINISHED.getStatus()){
                stat.setKexiaoFreeNumber(stat.getKexiaoFreeNumber() + getLessonNumber(lesson));
            }
            stat.setArrangeFreeNumber(stat.getArrangeFreeNumber() + getLessonNumber(lesson));
        }else if(lesson.getLessonType().intValue() == LessonType.CANCEL.getCode()){
            stat.setCancelNormalNumber(stat.getCancelNormalNumber() + getLessonNumber(lesson));
        }else if(lesson.getLessonType().intValue() == LessonType.FREE_CANCEL.getCode()){
            stat.setCancelFreeNumber(stat.getCancelFreeNumber() + getLessonNumber(lesson));
        }
    }

    /**
     * For duration-based charging a lesson counts its duration, otherwise it counts as 1. A
     * 90-duration lesson adds 90 by time and 1 by times.
     */
    private int getLessonNumber(OrgSignupCourseLesson lesson){
        if(ChargeUnit.isByTime(lesson.getChargeUnit())){
            return lesson.getLessonDuration();
        }
        return 1;
    }

    /**
     * completeStatus comes from the caller instead of the stat, since some callers track it apart
     * from the object. The refunded amount is fee plus price, so a refund with fee 3000 and price
     * 2000 adds 5000.
     */
    private void addRefundData(OrgSignupRefund refund, KexiaoStatistics stat, int completeStatus) {
        if(completeStatus == 0) {
            stat.setRefundAmount(stat.getRefundAmount() + refund.getRefundFee() + refund.getRefundPrice());
            stat.setRefundNormalNumber(stat.getRefundNormalNumber() + refund.getRefundLessonCount().intValue());
        }
    }

    /**
     * Adds the info row's money and lesson count, with no free lessons, when the stat is complete.
     */
    private void addTransferData(TxTransferClassInfo info, KexiaoStatistics stat) {
        if(stat.getCompleteStatus() == 0) {
            stat.setTransferAmount(stat.getTransferAmount() + info.getLessonMoney());
            stat.setTransferNormalNumber(stat.getTransferNormalNumber() + info.getLessonCount().intValue());
        }
    }

    /**
     * Adds a record's money, real lessons and free lessons when the stat is complete; the three
     * values must be non-null.
     */
    private void addTransferData(TxTransferClassRecord record, KexiaoStatistics stat) {
        if(stat.getCompleteStatus() == 0) {
            stat.setTransferAmount(stat.getTransferAmount() + record.getLessonMoney().intValue());
            stat.setTransferNormalNumber(stat.getTransferNormalNumber() + record.getRealLessonCount().intValue());
            stat.setTransferFreeNumber(stat.getTransferFreeNumber() + record.getFreeLessonCount().intValue());
        }
    }

    @Override
    public Map<Long,KexiaoStatistics> queryKexiaoStatByClassIds(Long orgId, Collection<Long> classIds) {
        Map<Long,Long> classIdToCourseId = courseApiService.mapClassIdToCourseId(classIds);
        List<OrgSignupCourse> signupCourseList = signupCourseDao.getByCourseIdsAndStudentIds(orgId,null,classIdToCourseId.values(),null,new String[0]);
        Map<Long,KexiaoSignupCourseStat> statMap = queryKexiaoStatBySignUpCourseIds(signupCourseList);
        Map<Long,KexiaoStatistics> ret = new HashMap<>();
        Set<Long> keySet = statMap.keySet();
        for(Long id : keySet){
            KexiaoSignupCourseStat stat = statMap.get(id);
            log.debug("[KexiaoSignupCourseStat] KexiaoSignupCourseStat={}",stat);
            KexiaoStatistics existStat = ret.get(stat.getClassId());
            if(existStat == null){
                existStat = new KexiaoStatistics();
                // The first stat of a class seeds the result through property copying, so fields
                // such as status or purchase id come from whichever order the HashMap yields
                // first.
                BeanUtils.copyProperties(stat,existStat);
                ret.put(stat.getClassId(), existStat);
                continue;
            }
            // Only the fields listed here are summed for the second and later orders of a class. A
            // counter added to the statistics classes has to be added here, or it keeps only the
            // first order's value.
            existStat.setContractNumber(existStat.getContractNumber()+stat.getContractNumber());
            existStat.setContractAmount(existStat.getContractAmount()+stat.getContractAmount());
            existStat.setArrangeNormalNumber(existStat.getArrangeNormalNumber()+stat.getArrangeNormalNumber());
            existStat.setArrangeNormalAmount(existStat.getArrangeNormalAmount()+stat.getArrangeNormalAmount());
            existStat.setArrangeFreeNumber(existStat.getArrangeFreeNumber()+stat.getArrangeFreeNumber());
            existStat.setCancelNormalNumber(existStat.getCancelNormalNumber()+stat.getCancelNormalNumber());
            existStat.setCancelFreeNumber(existStat.getCancelFreeNumber()+stat.getCancelFreeNumber());
            existStat.setRefundAmount(existStat.getRefundAmount()+stat.getRefundAmount());
            existStat.setRefundNormalNumber(existStat.getRefundNormalNumber()+stat.getRefundNormalNumber());
            existStat.setRefundFreeNumber(existStat.getRefundFreeNumber()+stat.getRefundFreeNumber());
            existStat.setTransferAmount(existStat.getTransferAmount()+stat.getTransferAmount());
            existStat.setTransferNormalNumber(existStat.getTransferNormalNumber()+stat.getTransferNormalNumber());
            existStat.setTransferFreeNumber(existStat.getTransferFreeNumber()+stat.getTransferFreeNumber());
            existStat.setKexiaoNormalNumber(existStat.getKexiaoNormalNumber() + stat.getKexiaoNormalNumber());
            existStat.setKexiaoNormalAmount(existStat.getKexiaoNormalAmount() + stat.getKexiaoNormalAmount());
            existStat.setKexiaoFreeNumber(existStat.getKexiaoFreeNumber() + stat.getKexiaoFreeNumber());
        }

        return ret;
    }

    @Override
    public KexiaoStatistics queryKexiaoStatByStudentCourse(long orgId, long userId, long courseId){
        KexiaoStatistics statistics = new KexiaoStatistics();
        OrgStudentCourse studentCourse = studentcourseDao.getStudentCourseByRealCourseId(orgId, courseId, userId);
        if(studentCourse != null){
            statistics = queryKexiaoStatByStudentClass(orgId, userId, studentCourse.getCourseId());
        }
        log.info("KexiaoStatistics queryKexiaoStatByStudentClass ,params={},{},{},result={}",
                new Object[]{orgId,userId,courseId, statistics});
        return statistics;
    }

    @Override
    public KexiaoStatistics queryKexiaoStatByStudentClass(
            long orgId, long userId, long classId) {
        KexiaoStatistics statistics ;

        Long courseId = classId;
        OrgCourse course = courseDao.getById(classId, new String[]{"id", "parentId", "isCourse", "isClass", "courseType", "chargeUnit"});
        if(course == null){
            throw new ParameterException("班级ID不存在!("+classId+")");
        }

        //课程id，判断，是班级/双师班级，传班级id，是1v1则传1v1的parentId
        if(CourseTypeEnum.isOneToOne(course.getCourseType())){
            courseId = course.getParentId();
        }else{
            courseId = course.getId();
        }

        List<OrgSignupCourse> signupCourseList = signupCourseDao.searchByUserIdsAndClassId(Arrays.asList(userId), classId, orgId,
                SignupCourseStatus.PAY_SUCCESS);

        if(signupCourseList == null || signupCourseList.size() < 1) {
            OrgStudentCourse studentCourse = studentcourseDao.listByCourseIdAndUserId(orgId, classId, userId);
            if (studentCourse != null && studentCourse.getStatus() != StudentCourseStatus.NORMAL.getCode()) {
                //订单数据不存在，但实际报名状态是报名成功的，给该用户生成一订单。
                signupCourseList = new ArrayList<>();
                // This order has no id and no purchase id, lessonCount 0 and status QUIT_CLASS, so
                // it is computable and treated as refunded.
                OrgSignupCourse signupCourse = new OrgSignupCourse();
                signupCourse.setLessonCount(0);
                signupCourse.setUpdateTime(studentCourse.getCreateTime());
                signupCourse.setStatus(SignupCourseStatus.QUIT_CLASS.getCode());
                signupCourse.setUserId(userId);
                signupCourse.setClassId(classId);
                signupCourse.setOrgCourseId(courseId);
                signupCourseList.add(signupCourse);
            }
        }

        List<OrgSignupCourseLesson> courseLessons = signupCourseLessonDao.listLessonsByUserIdAndClassId(orgId, userId, classId, null, null);
        List<OrgSignupRefund> refundList = refundDao.listOrderByUserIdAndClassId(orgId, userId, classId);

        Set<String> refundIds = new HashSet<>();
        // Purchase ids that already have a refund row; orders whose purchase is in this set get no
        // in-memory refund.
        Set<Long> refundPurchaseIds = new HashSet<>();
        for(OrgSignupRefund refund : refundList){
            refundIds.add(refund.getUserId() + "_" + refund.getClassId());
            refundPurchaseIds.add(refund.getSignupPurchaseId());
        }
        List<Integer> status = Arrays.asList(TransferClassStatus.INIT.getCode(), TransferClassStatus.SUCCESS.getCode());
        List<TxTransferClassInfo> transferClassInfos = transferClassInfoDao.listByUserIdAndClassId(userId, classId, status);

        List<Long> transferNumbers = ListUtil.toKeyList(transferClassInfos,"transferNumber",TxTransferClassInfo.class);
        List<TxTransferClassRecord> recordList = new ArrayList<>();
        if(transferNumbers != null && transferNumbers.size() > 0){
            recordList = transferClassRecordDao.listByTransferNumbers(transferNumbers);
        }

        for(OrgSignupCourse signupCourse : signupCourseList){
            log.info("[Kexiao] signupCourse={}",signupCourse);
            // Only QUIT_CLASS orders qualify here; QUIT_PURCHASE orders without a refund row get
            // no in-memory refund on this path.
            if(signupCourse.getStatus() == SignupCourseStatus.QUIT_CLASS.getCode()
                    && !refundPurchaseIds.contains(signupCourse.getSignupPurchaseId())){
                OrgSignupRefund refund = new OrgSignupRefund();
                refund.setCreateTime(signupCourse.getUpdateTime() == null?signupCourse.getCreateTime():signupCourse.getUpdateTime());
                refund.setSignupPurchaseId(signupCourse.getSignupPurchaseId());
                refund.setRefundLessonCount(0L);
                //全部未扣费
                refund.setRefundFee(signupCourse.getTotalPayPrice());
                refund.setClassId(signupCourse.getClassId());
                refund.setCourseId(signupCourse.getOrgCourseId());
                refund.setChargeUnit(course.getChargeUnit());
                refund.setUserId(signupCourse.getUserId());
                refund.setOrgId(signupCourse.getOrgId());
                refund.setKexiaoMoney(0L);
                refund.setKexiaoCount(0L);
                for(OrgSignupRefund signupRefund : refundList){
                    if(signupRefund.getSignupPurchaseId().equals(signupCourse.getSignupPurchaseId())){
                        refund.setRefundFee(refund.getRefundFee()-signupRefund.getRefundFee()-signupRefund.getRefundPrice());
                        refund.setRefundLessonCount(refund.getRefundLessonCount()-signupRefund.getRefundLessonCount());
                    }
                }

                //遍历消课lesson
                for(OrgSignupCourseLesson courseLesson : courseLessons){
                    if(courseLesson.getSignupCourseId().equals(signupCourse.getId())
                            && courseLesson.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()){
                        refund.setRefundFee(refund.getRefundFee()-courseLesson.getAmount());
                        refund.setRefundLessonCount(refund.getRefundLessonCount()-courseLesson.getLessonCount());
                    }
                }

                refund.setKexiaoCount(signupCourse.getLessonCount()-refund.getRefundLessonCount());
                refundList.add(refund);
            }
        }

        OrgStudentCourse studentCourse = studentcourseDao.listByCourseIdAndUserId(orgId, classId, userId);
        if(studentCourse != null && studentCourse.getStatus() == 1//报名成功
                && !refundIds.contains(studentCourse.getUserId() + "_" + studentCourse.getCourseId())){
        }

        // Merging collapses this list to one refund per "purchaseId_classId" before the statistics
        // are built.
        refundList = new ArrayList<>(mergeRefund(refundList));

        // The class's chargeUnit is set after building, so unit-dependent getters read the class's
        // unit, not the order's.
        statistics = createClassKexiaoStatistics(signupCourseList, courseLessons, refundList,recordList);
        statistics.setUserId(userId);
        statistics.setClassId(classId);

        statistics.setChargeUnit(course.getChargeUnit());

        // Incomplete statistics, or a user with no orders at all, also get the type OTHER lessons
        // counted on top.
        if(statistics.getCompleteStatus() != 0 || signupCourseList.size() <  1) {
            handHistoryArrangeLesson(orgId, userId, classId, statistics);
        }
        if(statistics.getCompleteStatus() != ClassOrderCompleteStatus.COMPLETED.getCode()) {
            //没有购买记录的，或者完成度无效的，直接取课表
            List<OrgStudentLesson> studentLessons = studentLessonDao.getByUserIdAndClassId(orgId, userId, classId, null, new String[0]);
            int kexiaoCount = 0;
            for (OrgStudentLesson studentLesson : studentLessons) {
                if (studentLesson.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()) {
                    kexiaoCount++;
                }
            }
            statistics.setKexiaoNormalNumber(kexiaoCount);
            statistics.setArrangeNormalNumber(studentLessons.size());
        }

        log.info("KexiaoStatistics queryKexiaoStatByStudentClass ,params={},{},{},result={}",new Object[]{orgId,userId,classId,statistics});
        return statistics;
    }

    /**
     * Collapses refunds sharing "purchaseId_classId" into the first one seen. Fee, lesson count,
     * price, kexiao count and money are summed, and the latest createTime is kept. For example,
     * rows of 1000 and 500 under "88_3" become one row of 1500. The first row of each key is
     * changed in place. The result order follows the HashMap, and refundList must be non-null.
     */
    private List<OrgSignupRefund> mergeRefund(List<OrgSignupRefund> refundList) {
        Map<String, OrgSignupRefund> refundMap = new HashMap<>();
        for(OrgSignupRefund refund : refundList){
            String key = refund.getSignupPurchaseId() + "_" + refund.getClassId();
            OrgSignupRefund exist = refundMap.get(key);
            if(exist != null){
                if(exist.getCreateTime().compareTo(refund.getCreateTime()) < 0){
                    exist.setCreateTime(refund.getCreateTime());
                }
                exist.setRefundFee(refund.getRefundFee() + exist.getRefundFee());
                exist.setRefundLessonCount(refund.getRefundLessonCount() + exist.getRefundLessonCount());
                exist.setRefundPrice(refund.getRefundPrice() + exist.getRefundPrice());
                exist.setKexiaoCount(refund.getKexiaoCount() + exist.getKexiaoCount());
                exist.setKexiaoMoney(refund.getKexiaoMoney() + exist.getKexiaoMoney());
                continue;
            }
            refundMap.put(key, refund);
        }

        log.info("[Kexiao] merge result={}",refundMap);

        return new ArrayList<>(refundMap.values());
    }

    /**
     * Adds each type OTHER lesson of the user in the class to the arranged normal number, and
     * finished ones to the consumed normal number.
     */
    private void handHistoryArrangeLesson(long orgId, long userId, long classId,
                                          KexiaoStatistics statistics) {
        List<OrgStudentLesson> lessons = studentLessonDao.getByUserIdAndClassId(orgId, userId, classId, null, Arrays.asList(LessonType.OTHER.getCode()), new String[0]);

        if(lessons != null && lessons.size() > 0){

            for (OrgStudentLesson lesson : lessons) {
                if (lesson.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()) {
                    statistics.setKexiaoNormalNumber(statistics.getKexiaoNormalNumber() + 1);
                }
                statistics.setArrangeNormalNumber(statistics.getArrangeNormalNumber() + 1);
            }
        }
    }

    /**
     * Shared by the single-student and batch queries; any list may be null and is then skipped.
     * Buy data is added to the new object before the computed completeStatus is stored. That
     * stored status then decides whether lessons and transfers count, and the local value decides
     * whether refunds count.
     */
    private KexiaoStatistics createClassKexiaoStatistics(List<OrgSignupCourse> signupCourseList
            , List<OrgSignupCourseLesson> courseLessons, List<OrgSignupRefund> refundList, List<TxTransferClassRecord> recordList) {
        KexiaoStatistics statistics = new KexiaoStatistics();
        int completeStatus = 0;
        Map<String, OrgSignupCourse> courseMap = new HashMap<>();
        if(signupCourseList != null && signupCourseList.size() > 0) {
            for (OrgSignupCourse signupCourse : signupCourseList) {
                addBuyData(signupCourse, statistics);
                // One incomplete order is enough to mark the whole statistics incomplete.
                if (!isComputable(signupCourse)) {
                    completeStatus = 1;
                }
            }
            log.info("[Kexiao] KexiaoStatistics={}",statistics);
            for(OrgSignupCourse signupCourse : signupCourseList){
                courseMap.put(getUniqueId(signupCourse),signupCourse);
            }
        }
        statistics.setCompleteStatus(completeStatus);

        Map<Long,List<OrgSignupCourseLesson>> lessonsMap = new HashMap<>();
        if(courseLessons != null && courseLessons.size() > 0){
            for(OrgSignupCourseLesson lesson : courseLessons){
                addKexiaoData(lesson, statistics);
                if(lesson.getSignupCourseId() > 0) {
                    List<OrgSignupCourseLesson> lessonList = lessonsMap.get(lesson.getSignupCourseId());
                    if (lessonList == null) {
                        lessonList = new ArrayList<>();
                        lessonsMap.put(lesson.getSignupCourseId(), lessonList);
                    }
                    lessonList.add(lesson);
                }
            }
        }
        log.info("[Kexiao] KexiaoStatistics={}",statistics);

        log.info("[Kexiao] OrgSignupRefund list={}", refundList);
        if(refundList != null && refundList.size() > 0){
            for(OrgSignupRefund refund : refundList){
                //历史退费特殊处理
                if(isHistoryRefund(refund)) {
                    OrgSignupCourse signupCourse = courseMap.get(getUniqueId(refund));
                    if (signupCourse == null || !isRefunded(signupCourse.getStatus())) {
                        log.info("Signupcourse is not exist.courseMap={},refund={}", courseMap, refund);
                        continue;
                    }
                    handleHistoryRefundData(refund, signupCourse,
                            lessonsMap.get(signupCourse.getId()));
                    continue;
                }
                log.info("It is not history refund record.");
            }
            for(OrgSignupRefund refund : refundList){
                addRefundData(refund, statistics,completeStatus);
            }
        }
        log.info("[Kexiao] KexiaoStatistics={}",statistics);

        //转课记录计入统计
        if(recordList != null && recordList.size() > 0){
            for(TxTransferClassRecord record : recordList){
                addTransferData(record,statistics);
            }
        }
        log.info("[Kexiao] KexiaoStatistics={}",statistics);
        return statistics;
    }

    /**
     * QUIT_CLASS and QUIT_PURCHASE both count as refunded orders.
     */
    private boolean isRefunded(int status) {
        return (status == SignupCourseStatus.QUIT_CLASS.getCode()
                || status == SignupCourseStatus.QUIT_PURCHASE.getCode());
    }

    /**
     * Recomputes a historical refund in place. An order with no counted lessons refunds all the
     * paid money not already in refundFee. Otherwise finished NORMAL lessons of the order are
     * counted and their amounts summed. For example, 10000 paid, 1000 fee, 10 lessons bought by
     * times and 3 finished lessons of 1500 give refundLessonCount 7 and refundPrice 4500.
     */
    private void handleHistoryRefundData(OrgSignupRefund refund, OrgSignupCourse signupCourse,
                                         List<OrgSignupCourseLesson> courseLessons){

        log.info("[KexiaoStatistics] handle refund before:refund={},courseLessons={}",refund,courseLessons);

        if(signupCourse == null){
            log.warn("[Kexiao] signupCourse is null");
            return;
        }
        if(signupCourse.getLessonCount() < 1){//未统计课时，全额退
            refund.setRefundPrice(signupCourse.getTotalPayPrice() - refund.getRefundFee());
        }else{
            long kexiaoNumber = 0;
            long kexiaoMoney = 0;
            if(courseLessons != null) {
                for (OrgSignupCourseLesson lesson : courseLessons) {
                    if(lesson != null && lesson.getKexiaoStatus() != null
                            && lesson.getLessonType() != null
                            && lesson.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()
                            && lesson.getLessonType() == LessonType.NORMAL.getCode()) {
                        // The order's charge unit decides whether a consumed lesson counts its
                        // duration or 1, just as getLessonNumber does for a lesson's own unit.
                        if (ChargeUnit.isByTime(signupCourse.getChargeUnit())) {
                            kexiaoNumber += lesson.getLessonDuration();
                        } else {
                            kexiaoNumber++;
                        }
                        kexiaoMoney += lesson.getAmount();
                    }
                }
            }

            refund.setRefundLessonCount(KexiaoUtil.getClassNumber(signupCourse) - kexiaoNumber);
            refund.setRefundPrice(signupCourse.getTotalPayPrice() - refund.getRefundFee() - kexiaoMoney);
            log.info("[Kexiao] kexiaoNumber={},kexiaoMoney={}",kexiaoNumber,kexiaoMoney);
        }
        log.info("[Kexiao] handle refund after:{},signupCourse={}",refund,signupCourse);
    }

    @Override
    public Map<Long, KexiaoStatistics> queryKexiaoStatByClassIdAndUserIds(long orgId, long classId,
                                                                          Collection<Long> userIds) {
        Map<Long, KexiaoStatistics> ret = new HashMap<>();
        if(userIds == null || userIds.size() < 1){
            return ret;
        }
        Long courseId = classId;
        OrgCourse course = courseDao.getById(classId, new String[]{"id", "parentId", "isCourse", "isClass", "courseType", "chargeUnit"});
        if(course == null){
            throw new ParameterException("班级ID不存在!("+classId+")");
        }

        //课程id，判断，是班级/双师班级，传班级id，是1v1则传1v1的parentId
        if(CourseTypeEnum.isOneToOne(course.getCourseType())){
            courseId = course.getParentId();
        }else{
            courseId = course.getId();
        }

        List<OrgSignupCourse> signupCourseList = signupCourseDao.searchByUserIdsAndClassId(userIds, classId, orgId,
                SignupCourseStatus.PAY_SUCCESS);
        Map<Long,List<OrgSignupCourse>> signupCourseMap = new HashMap<>();
        for(OrgSignupCourse signupCourse : signupCourseList){
            List<OrgSignupCourse> list = signupCourseMap.get(signupCourse.getUserId());
            if(list == null){
                list = new ArrayList<>();
                signupCourseMap.put(signupCourse.getUserId(), list);
            }
            list.add(signupCourse);
        }

        Map<Long,List<OrgSignupCourseLesson>> courseLessonMap = new HashMap<>();
        List<OrgSignupCourseLesson> courseLessons = signupCourseLessonDao.listByUserIdsAndClassId(userIds, classId, null);
        for(OrgSignupCourseLesson courseLesson : courseLessons){
            List<OrgSignupCourseLesson> list = courseLessonMap.get(courseLesson.getUserId());
            if(list == null){
                list = new ArrayList<>();
                courseLessonMap.put(courseLesson.getUserId(), list);
            }
            list.add(courseLesson);
        }
        List<OrgSignupRefund> refundList = refundDao.listOrderByUserIdsAndClassId(orgId, userIds, classId);
        Map<Long, List<OrgSignupRefund>> refundMap = new HashMap<>();
        for(OrgSignupRefund refund : refundList){
            List<OrgSignupRefund> list = refundMap.get(refund.getUserId());
            if(list == null){
                list = new ArrayList<>();
                refundMap.put(refund.getUserId(), list);
            }
            list.add(refund);
        }

        // Transfers are restricted to this class and grouped by the transfer info row's userId.
        Map<Long, List<TxTransferClassRecord>> recordMap = getTxTransferClassRecordList(userIds, classId);
        for(Long userId : userIds){
            KexiaoStatistics statistics = createClassKexiaoStatistics(signupCourseMap.get(userId), courseLessonMap.get(userId),
                    refundMap.get(userId), recordMap.get(userId));
            statistics.setUserId(userId);
            statistics.setClassId(classId);
            statistics.setChargeUnit(course.getChargeUnit());
            statistics.setUserId(userId);
            statistics.setClassId(classId);
            statistics.setChargeUnit(course.getChargeUnit());
            ret.put(userId, statistics);
        }

        return ret;
    }

    @Override
    public Map<Long, KexiaoSignupCourseStat> queryKexiaoStatBySignUpCourseIds(Collection<OrgSignupCourse> signupCourseList) {
        if(signupCourseList == null || signupCourseList.isEmpty()){
            return Collections.EMPTY_MAP;
        }
        Map<String, OrgSignupCourse> courseMap = new HashMap<>();
        for(OrgSignupCourse signupCourse : signupCourseList){
            courseMap.put(getUniqueId(signupCourse),signupCourse);
        }
        List<Long> signupCourseIds = ListUtil.toKeyList(signupCourseList,"id",OrgSignupCourse.class);
        List<Long> purchaseIds = ListUtil.toKeyList(signupCourseList, "signupPurchaseId", OrgSignupCourse.class);

        List<OrgSignupCourseLesson> arrangedList = signupCourseLessonDao.listBySignupCourseIds(signupCourseIds,
                LessonType.FREE.getCode(), null);
        // Each of these per-order maps keeps only the last row returned for an order id.
        Map<Long, OrgSignupCourseLesson> arrangedFreeMap = new HashMap<>();
        for (OrgSignupCourseLesson lesson : arrangedList) {
            arrangedFreeMap.put(lesson.getSignupCourseId(), lesson);
        }
        List<OrgSignupCourseLesson> normalList = signupCourseLessonDao.listBySignupCourseIds(signupCourseIds,
                LessonType.NORMAL.getCode(), null);
        Map<Long, OrgSignupCourseLesson> arrangedNormalMap = new HashMap<>();
        for (OrgSignupCourseLesson lesson : normalList) {
            arrangedNormalMap.put(lesson.getSignupCourseId(), lesson);
        }

        List<OrgSignupCourseLesson> freeKexiaoList = signupCourseLessonDao.listBySignupCourseIds(signupCourseIds,
                LessonType.FREE.getCode(), LessonStatus.FINISHED.getStatus());
        Map<Long, OrgSignupCourseLesson> freeKexiaoMap = new HashMap<>();
        for (OrgSignupCourseLesson lesson : freeKexiaoList) {
            freeKexiaoMap.put(lesson.getSignupCourseId(), lesson);
        }
        List<OrgSignupCourseLesson> kexiaoList = signupCourseLessonDao.listBySignupCourseIds(signupCourseIds,
                LessonType.NORMAL.getCode(), LessonStatus.FINISHED.getStatus());
        // Finished NORMAL lessons are also grouped in full per order, because history refund
        // recomputation needs every consumed lesson, not only one row.
        Map<Long,List<OrgSignupCourseLesson>> lessonsMap = new HashMap<>();
        Map<Long, OrgSignupCourseLesson> normalKexiaoMap = new HashMap<>();
        for (OrgSignupCourseLesson lesson : kexiaoList) {
            normalKexiaoMap.put(lesson.getSignupCourseId(), lesson);
            if(lesson.getSignupCourseId() > 0) {
                List<OrgSignupCourseLesson> lessonList = lessonsMap.get(lesson.getSignupCourseId());
                if (lessonList == null) {
                    lessonList = new ArrayList<>();
                    lessonsMap.put(lesson.getSignupCourseId(), lessonList);
                }
                lessonList.add(lesson);
            }
        }
        List<Integer> status = Arrays.asList(TransferClassStatus.SUCCESS.getCode(), TransferClassStatus.INIT.getCode());
        // Transfer records of INIT or SUCCESS status grouped by a string key; the lookup below
        // uses "purchaseId_classId".
        Map<String, TxTransferClassRecord> purchaseTransferMap = transferClassRecordDao.groupByPurchaseIds(purchaseIds, status);

        List<OrgSignupRefund> refunds = refundDao.getByPurcahseIds(new HashSet<Long>(purchaseIds));
        Map<String, OrgSignupRefund> refundMap = new HashMap<>();
        for (OrgSignupRefund refund : refunds) {
            // History refunds are recomputed before they are summed, so the summed price already
            // reflects consumed lessons.
            if(isHistoryRefund(refund)) {
                OrgSignupCourse signupCourse = courseMap.get(getUniqueId(refund));
                if (signupCourse == null || !isRefunded(signupCourse.getStatus())) {
                }else {
                    handleHistoryRefundData(refund, signupCourse, lessonsMap.get(signupCourse.getId()));
                }
            }
            String key = refund.getSignupPurchaseId() + "_" + refund.getClassId();
            OrgSignupRefund tmp = refundMap.get(key);
            if(tmp == null){
                refundMap.put(key, refund);
            }else{
                tmp.setRefundFee(tmp.getRefundFee() + refund.getRefundFee());
                tmp.setRefundPrice(tmp.getRefundPrice() + refund.getRefundPrice());
                tmp.setRefundLessonCount(tmp.getRefundLessonCount() + refund.getRefundLessonCount());
            }
        }

        log.info("[SignupCourseLesson] refundMap={}",refundMap);

        Map<Long, KexiaoSignupCourseStat> ret = new HashMap<>();
        for (OrgSignupCourse signupCourse : signupCourseList) {
            String key = signupCourse.getSignupPurchaseId() + "_" + signupCourse.getClassId();
            KexiaoSignupCourseStat stat = new KexiaoSignupCourseStat();

            KexiaoStatisticsBuilder builder = new KexiaoStatisticsBuilder(stat);
            builder.addSignupCourse(signupCourse)
                    .addArrangedNormalLesson(arrangedNormalMap.get(signupCourse.getId()))
                    .addArrangedFreeLesson(arrangedFreeMap.get(signupCourse.getId()))
                    .addKexiaoFreeLesson(freeKexiaoMap.get(signupCourse.getId()))
                    .addKexiaoNormalLesson(normalKexiaoMap.get(signupCourse.getId()))
                    .addTransferRecord(purchaseTransferMap.get(key))
                    .addRefundRecord(refundMap.get(key));
            builder.build();
            // Status and purchase id are set after build so the builder's result carries the
            // order's own values.
            stat.setStatus(signupCourse.getStatus());
            stat.setPurchaseId(signupCourse.getSignupPurchaseId());
            ret.put(signupCourse.getId(),stat);
        }

        return ret;
    }

    @Override
    public OrgSignupCourseLesson querySignupCourseLessonInfo(Long signupCouseId, Long lessonId) {
        // The DAO map is keyed "signupCourseId_lessonId"; the lookup rebuilds that key, and null
        // is returned when the pair has no row.
        Map<String, OrgSignupCourseLesson> lessonMap = signupCourseLessonDao.listBySignupCourseIdAndLessonId(Arrays.asList(signupCouseId), Arrays.asList(lessonId));
        return lessonMap.get(signupCouseId + "_" + lessonId);
    }

    /**
     * The user's order lessons of the lesson ids, grouped by lesson id.
     */
    @Override
    public Map<Long, List<OrgSignupCourseLesson>> queryLessonSignupCourseList(Collection<Long> lessonIds, Long userId) {
        List<OrgSignupCourseLesson> lessons = signupCourseLessonDao.listByUserIdAndLessonId(Arrays.asList(userId), lessonIds, null);
        Map<Long, List<OrgSignupCourseLesson>> ret = new HashMap<>();
        for(OrgSignupCourseLesson lesson : lessons){
            List<OrgSignupCourseLesson> list = ret.get(lesson.getLessonId());
            if(list == null){
                list = new ArrayList<>();
                ret.put(lesson.getLessonId(), list);
            }
            list.add(lesson);
        }
        return ret;
    }

    /**
     * Sums per-order statistics into a document. A positive signupCourseId limits this to that
     * order, and only if it is one of the user's orders for the course; otherwise all the orders
     * are used. Duration-based orders add to the time fields and count-based ones to the count
     * fields, while money is added for both. An unknown order id yields an empty document.
     */
    public StudentCourseKexiaoDocument finishCountMoney1(Long orgId, Long courseId, Long userId, Long signupCourseId, List<Integer> status) {

        List<OrgSignupCourse> signupCourseList = signupCourseDao.getByCourseIdAndStudentId(orgId, userId, courseId, status);
        Map<Long, OrgSignupCourse> signupCourseMap = CollectionHelper.toKeyMap(signupCourseList, "id");

        Map<Long,KexiaoSignupCourseStat> courseStatMap = new HashMap<>();
        if(signupCourseId != null && signupCourseId > 0){
            if(signupCourseMap.keySet().contains(signupCourseId)) {
                courseStatMap = queryKexiaoStatBySignUpCourseIds(Arrays.asList(signupCourseMap.get(signupCourseId)));
            }
        }else{
            courseStatMap = queryKexiaoStatBySignUpCourseIds(signupCourseList);
        }

        StudentCourseKexiaoDocument doc = new StudentCourseKexiaoDocument();

        if(courseStatMap != null && courseStatMap.size() > 0){
            for(KexiaoStatistics statistics : courseStatMap.values()){
                log.debug("StudentCourseKexiaoDocument =={},{},{}",new Object[]{statistics, statistics.getLeftAmount(), statistics.getLeftNumber()});
                if(ChargeUnit.isByTime(statistics.getChargeUnit())){
                    // Finished totals include consumed, transferred and refunded lessons; the
                    // normal totals use the same three sources restricted to normal lessons.
                    doc.setFinishTime(doc.getFinishTime()+statistics.getKexiaoNumber()+statistics.getTransferNumber()
                            +statistics.getRefundNumber());
                    doc.setNormalTime(doc.getNormalTime()+statistics.getKexiaoNormalNumber()+statistics.getTransferNormalNumber()
                            +statistics.getRefundNormalNumber());
                }else{//按次
                    doc.setFinishCount(doc.getFinishCount()+statistics.getKexiaoNumber()+statistics.getTransferNumber()
                            +statistics.getRefundNumber());
                    doc.setNormalCount(doc.getNormalCount()+statistics.getKexiaoNormalNumber()+statistics.getTransferNormalNumber()
                            +statistics.getRefundNormalNumber());
                }
                doc.setFinishMoney(doc.getFinishMoney()+statistics.getKexiaoAmount()+statistics.getTransferAmount()+statistics.getRefundAmount());
            }
        }

        return doc;
    }


    /**统计已完成和正常完成的课程数和收益*/
    @Override
    public StudentCourseKexiaoDocument finishCountMoney(Long orgId, Long courseId, Long userId, Long signupCourseId, List<Integer> status) {
        finishCountMoney1(orgId, courseId, userId, signupCourseId, null);
        log.info("StudentCourseKexiaoDocument finishCountMoney = {},{},{},{}",new Object[]{orgId, courseId, userId, signupCourseId, status});
        // Base totals come from the stored kexiao records; transfer-out figures are added on top.
        StudentCourseKexiaoDocument kexiaoDocument = orgStudentKexiaoRecordDao.finishCountMoney(orgId, courseId, userId, signupCourseId, status);
        List<OrgSignupCourse> signupCourseList = signupCourseDao.getByCourseIdAndStudentId(orgId, userId, courseId, status);
        log.debug("StudentCourseKexiaoDocument signupCourseList = {},{}",signupCourseList,kexiaoDocument);
        //加入转课的金额
        List<Long> outPurchaseIds = Lists.newArrayList();
        Long classId = 0L;
        // With no signupCourseId, every order's purchase id is collected and classId ends as the
        // last order's class; with one, only the matching order is taken and the loop stops there.
        for (OrgSignupCourse signupCourse : signupCourseList) {
            classId = signupCourse.getClassId();
            if (signupCourseId == null) {
                outPurchaseIds.add(signupCourse.getSignupPurchaseId());
            } else {
                if (signupCourse.getId() == signupCourseId.longValue()) {
                    outPurchaseIds.add(signupCourse.getSignupPurchaseId());
                    break;
                }
            }
        }
        // Without any matching order the stored totals are returned unchanged.
        if (CollectionUtils.isEmpty(outPurchaseIds)) {
            return kexiaoDocument;
        }
        TxTransferClassRecord txTransferClassRecord = transferClassRecordDao.sumByPurchases(outPurchaseIds, classId);
        log.debug("StudentCourseKexiaoDocument txTransferClassRecord=={}",txTransferClassRecord);
        // By-times transfers add their lesson count to finishCount; any other unit adds it to
        // finishTime. Money is added in both cases.
        if (txTransferClassRecord != null && txTransferClassRecord.getChargeUnit() != null) {
            if (txTransferClassRecord.getChargeUnit() != null
                    && txTransferClassRecord.getChargeUnit().intValue() == ChargeUnit.BY_TIMES.getCode()) {
                //按照次数收费
                kexiaoDocument.setFinishCount(kexiaoDocument.getFinishCount() + txTransferClassRecord.getTransferLessonCount());
            } else {
                //按照时长收费
                kexiaoDocument.setFinishTime(kexiaoDocument.getFinishTime() + txTransferClassRecord.getTransferLessonCount());
            }
            kexiaoDocument.setFinishMoney(kexiaoDocument.getFinishMoney() + txTransferClassRecord.getLessonMoney().intValue());
        }

        return kexiaoDocument;
    }

    @Override
    public void fillKexiaoData(KexiaoStatisticsSuper dto, KexiaoStatistics statistics) {
        String remainTuition = getLeftAmountStr(statistics);
        dto.setRemainTuition(remainTuition);
        if(statistics.getCompleteStatus() != ClassOrderCompleteStatus.COMPLETED.getCode() && !statistics.isRefund()){
            dto.setTotalClassTimesForKexiaoValue(0);
            dto.setLeftClassTimesForKexiaoValue(0);
            dto.setFinishClassTimesForKexiaoValue(0);
            dto.setTotalClassTimesForKexiao("--");
            dto.setLeftClassTimesForKexiao("--");
            dto.setBuyClassTimesForKexiao("--");
            dto.setFinishClassTimesForKexiao("--");
        }else{
            // The long totals are narrowed to int for the numeric fields.
            dto.setTotalClassTimesForKexiaoValue((int)statistics.getTotalNumber());
            dto.setLeftClassTimesForKexiaoValue((int)statistics.getLeftNumber());
            dto.setFinishClassTimesForKexiaoValue((int)statistics.getKexiaoNumber());
            if(ChargeUnit.isByTime(statistics.getChargeUnit())){
                dto.setTotalClassTimesForKexiao(KexiaoUtil.classHourFormat(statistics.getTotalNumber()));
                dto.setLeftClassTimesForKexiao(KexiaoUtil.classHourFormat(statistics.getLeftNumber()));
                dto.setFinishClassTimesForKexiao(KexiaoUtil.classHourFormat(statistics.getKexiaoNumber()));
                dto.setBuyClassTimesForKexiao(KexiaoUtil.classHourFormat(statistics.getBuyNumber()));
                log.info("[KexiaoData] dto={}",dto);
            }else{
                //按次
                long leftNum = statistics.getTotalNumber()-statistics.getKexiaoNumber();
                dto.setTotalClassTimesForKexiao(String.valueOf(statistics.getTotalNumber()));
                dto.setLeftClassTimesForKexiao(String.valueOf(leftNum));
                dto.setFinishClassTimesForKexiao(String.valueOf(statistics.getKexiaoNumber()));
                dto.setBuyClassTimesForKexiao(String.valueOf(statistics.getBuyNumber()));
                log.info("[KexiaoData] dto={}",dto);
            }
        }
    }
}
