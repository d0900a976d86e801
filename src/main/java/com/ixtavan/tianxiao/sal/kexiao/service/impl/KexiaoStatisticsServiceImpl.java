/*
 * Every public method goes through one pipeline. byIds or byIdsOf builds a filter mapping a column
 * name to an id or a collection of ids. statistics creates one empty result per requested id.
 * items chooses the DAO query for the measure and turns each row into an Item. Each Item is then
 * added to the result of its grouping key, as minutes when its charge unit is by time, else as
 * lesson counts. Rows whose key is not a requested id are dropped.
 */
package com.ixtavan.tianxiao.sal.kexiao.service.impl;

import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.TransferClassStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassInfoDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassInfo;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;
import com.ixtavan.tianxiao.sal.kexiao.dto.LessonKexiaoStatisticsDto;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoStatisticsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Lesson and money figures of students' orders, by org, class or student (user id), split by charge
 * unit: by-time orders count minutes, the others lessons; money in fen. What is left to consume is
 * signed up + free - finished - refunded - transferred out.
 * <ul>
 * <li>signed up: the orders (org_signup_course, not deleted): bought lessons (hours and half hours
 * in minutes) and their price (paid by the org and the student, plus money carried over);</li>
 * <li>free: the free lessons arranged for the orders (tx_signup_course_lesson);</li>
 * <li>finished: the normal and free lessons of the orders consumed, and their amounts;</li>
 * <li>refunded: the refunds (org_signup_refund): lessons and fee plus price;</li>
 * <li>transferred: the lessons (real and free) and money moved out of a class by class transfers
 * not cancelled (tx_transfer_class_record).</li>
 * </ul>
 * A lesson counts its duration when charged by time, else 1. The OfOrg, OfClass and OfStudent forms
 * take org, class and user ids; OfStudentClass takes a user id and its classes (by class),
 * OfClassStudent a class id and its students' user ids (by user). Every id asked for is in the map.
 */
@Service
public class KexiaoStatisticsServiceImpl implements KexiaoStatisticsService {

    /**
     * These names serve both as condition keys handed to the DAOs and as the grouping selector in
     * Item.key.
     */
    private static final String ORG = "orgId";
    private static final String CLASS = "classId";
    private static final String USER = "userId";

    /**
     * The measure decides which table items() reads. TRANSFER is reached through the switch's
     * default branch.
     */
    private enum Measure {
        SIGNUP, FREE, FINISHED, REFUND, TRANSFER
    }

    /** One order, lesson, refund or transfer: its ids and figures. */
    private static final class Item {
        private Long orgId;
        private Long classId;
        private Long userId;
        private Integer chargeUnit;
        /**
         * number is minutes or lessons, depending on chargeUnit; money is in fen.
         */
        private long number;
        private long money;

        private Long key(String by) {
            // Any selector other than ORG or CLASS picks userId.
            return ORG.equals(by) ? orgId : CLASS.equals(by) ? classId : userId;
        }
    }

    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgSignupCourseLessonDao orgSignupCourseLessonDao;
    @Autowired
    private OrgSignupRefundDao orgSignupRefundDao;
    @Autowired
    private TxTransferClassRecordDao txTransferClassRecordDao;
    @Autowired
    private TxTransferClassInfoDao txTransferClassInfoDao;

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfOrg(Collection<Long> orgIds) {
        return byIds(Measure.SIGNUP, ORG, orgIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfClass(Collection<Long> classIds) {
        return byIds(Measure.SIGNUP, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfStudentClass(Long userId,
            Collection<Long> classIds) {
        return byIdsOf(Measure.SIGNUP, USER, userId, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfStudent(Collection<Long> userIds) {
        return byIds(Measure.SIGNUP, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfClassStudent(Long classId,
            Collection<Long> userIds) {
        return byIdsOf(Measure.SIGNUP, CLASS, classId, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfOrg(Collection<Long> orgIds) {
        return byIds(Measure.FREE, ORG, orgIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfClass(Collection<Long> classIds) {
        return byIds(Measure.FREE, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfStudentClass(Long userId, Collection<Long> classIds) {
        return byIdsOf(Measure.FREE, USER, userId, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfStudent(Collection<Long> userIds) {
        return byIds(Measure.FREE, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfClassStudent(Long classId, Collection<Long> userIds) {
        return byIdsOf(Measure.FREE, CLASS, classId, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfOrg(Collection<Long> orgIds) {
        return byIds(Measure.FINISHED, ORG, orgIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfClass(Collection<Long> classIds) {
        return byIds(Measure.FINISHED, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfStudentClass(Long userId,
            Collection<Long> classIds) {
        return byIdsOf(Measure.FINISHED, USER, userId, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfStudent(Collection<Long> userIds) {
        return byIds(Measure.FINISHED, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfClassStudent(Long classId,
            Collection<Long> userIds) {
        return byIdsOf(Measure.FINISHED, CLASS, classId, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfOrg(Collection<Long> orgIds) {
        return byIds(Measure.REFUND, ORG, orgIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfClass(Collection<Long> classIds) {
        return byIds(Measure.REFUND, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfStudentClass(Long userId, Collection<Long> classIds) {
        return byIdsOf(Measure.REFUND, USER, userId, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfStudent(Collection<Long> userIds) {
        return byIds(Measure.REFUND, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfClassStudent(Long classId, Collection<Long> userIds) {
        return byIdsOf(Measure.REFUND, CLASS, classId, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfOrg(Collection<Long> orgIds) {
        return byIds(Measure.TRANSFER, ORG, orgIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfClass(Collection<Long> classIds) {
        return byIds(Measure.TRANSFER, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfStudentClass(Long userId, Collection<Long> classIds) {
        return byIdsOf(Measure.TRANSFER, USER, userId, CLASS, classIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfStudent(Collection<Long> userIds) {
        return byIds(Measure.TRANSFER, USER, userIds);
    }

    @Override
    public Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfClassStudent(Long classId, Collection<Long> userIds) {
        return byIdsOf(Measure.TRANSFER, CLASS, classId, USER, userIds);
    }

    private Map<Long, LessonKexiaoStatisticsDto> byIds(Measure measure, String by, Collection<Long> ids) {
        Map<String, Object> filter = new HashMap<>();
        // For example, getRefundMapOfClass([3, 4]) gives the filter {"classId": [3, 4]}, grouped
        // by classId.
        filter.put(by, ids);
        return statistics(measure, filter, by, ids);
    }

    private Map<Long, LessonKexiaoStatisticsDto> byIdsOf(Measure measure, String of, Long id, String by,
            Collection<Long> ids) {
        Map<String, Object> filter = new HashMap<>();
        filter.put(of, id);
        // For example, getKexiaoFinishedMapOfStudentClass(42, [3, 4]) filters on {"userId": 42,
        // "classId": [3, 4]} and groups by classId.
        filter.put(by, ids);
        return statistics(measure, filter, by, ids);
    }

    private Map<Long, LessonKexiaoStatisticsDto> statistics(Measure measure, Map<String, Object> filter, String by,
            Collection<Long> ids) {
        Map<Long, LessonKexiaoStatisticsDto> result = new LinkedHashMap<>();
        // Empty ids, or a null single id from byIdsOf, return an empty map without running any
        // query.
        if (CollectionUtils.isEmpty(ids) || filter.containsValue(null)) {
            return result;
        }
        // Every requested id is prefilled, so an id with no rows still gets a zero result.
        // Duplicate ids collapse into one key.
        for (Long id : ids) {
            result.put(id, new LessonKexiaoStatisticsDto());
        }
        for (Item item : items(measure, filter)) {
            LessonKexiaoStatisticsDto dto = result.get(item.key(by));
            // Rows whose key is null or not requested are skipped.
            if (dto == null) {
                continue;
            }
            // The charge unit is checked per item, so one class or student can collect both
            // by-time minutes and lesson counts.
            if (ChargeUnit.isByTime(item.chargeUnit)) {
                dto.addFromMinutes(item.number, item.money);
            } else {
                dto.addFromTimes(item.number, item.money);
            }
        }
        return result;
    }

    private List<Item> items(Measure measure, Map<String, Object> filter) {
        switch (measure) {
            case SIGNUP:
                return signupItems(filter);
            case FREE:
                return lessonItems(filter, false);
            case FINISHED:
                return lessonItems(filter, true);
            case REFUND:
                return refundItems(filter);
            default:
                return transferItems(filter);
        }
    }

    private List<Item> signupItems(Map<String, Object> filter) {
        // The filter is copied so the caller's map is not changed. isDel 0 leaves out deleted
        // orders.
        Map<String, Object> condition = new HashMap<>(filter);
        condition.put("isDel", 0);
        List<Item> items = new ArrayList<>();
        for (OrgSignupCourse course : orgSignupCourseDao.queryByCondition(condition, null, "orgId", "classId",
                "userId", "chargeUnit", "lessonCount", "payPrice", "studentPayPrice", "transferPurchaseMoney")) {
            // money is payPrice + studentPayPrice + transferPurchaseMoney, with null read as 0.
            // For example, 50000 + 10000 + null gives 60000.
            items.add(item(course.getOrgId(), course.getClassId(), course.getUserId(), course.getChargeUnit(),
                    KexiaoUtil.getClassNumber(course),
                    nvl(course.getPayPrice()) + nvl(course.getStudentPayPrice()) + nvl(course.getTransferPurchaseMoney())));
        }
        return items;
    }

    /** The free lessons arranged (finished false), or the lessons consumed (finished true). */
    private List<Item> lessonItems(Map<String, Object> filter, boolean finished) {
        Map<String, Object> condition = new HashMap<>(filter);
        if (finished) {
            // FINISHED counts normal and free lessons whose kexiaoStatus is finished. FREE counts
            // every free lesson whatever its status, so a finished free lesson appears in both.
            condition.put("lessonType", Arrays.asList(LessonType.NORMAL.getCode(), LessonType.FREE.getCode()));
            condition.put("kexiaoStatus", LessonStatus.FINISHED.getStatus());
        } else {
            condition.put("lessonType", LessonType.FREE.getCode());
        }
        List<Item> items = new ArrayList<>();
        for (OrgSignupCourseLesson lesson : orgSignupCourseLessonDao.queryByCondition(condition, null, "orgId",
                "classId", "userId", "chargeUnit", "lessonDuration", "amount")) {
            // A by-time lesson adds its duration (null as 0), so a 90-minute lesson adds 90. Any
            // other lesson adds 1.
            long number = ChargeUnit.isByTime(lesson.getChargeUnit()) ? nvl(lesson.getLessonDuration()) : 1L;
            items.add(item(lesson.getOrgId(), lesson.getClassId(), lesson.getUserId(), lesson.getChargeUnit(), number,
                    finished ? nvl(lesson.getAmount()) : 0L));
        }
        return items;
    }

    private List<Item> refundItems(Map<String, Object> filter) {
        List<Item> items = new ArrayList<>();
        // The filter is passed unchanged; no deletion flag is applied to refunds.
        for (OrgSignupRefund refund : orgSignupRefundDao.queryByCondition(filter, null, "orgId", "classId", "userId",
                "chargeUnit", "refundLessonCount", "refundFee", "refundPrice")) {
            // money is refundFee + refundPrice, with null read as 0.
            items.add(item(refund.getOrgId(), refund.getClassId(), refund.getUserId(), refund.getChargeUnit(),
                    nvl(refund.getRefundLessonCount()), nvl(refund.getRefundFee()) + nvl(refund.getRefundPrice())));
        }
        return items;
    }

    /** Transfer records carry no org: an org filter goes through the transfers (info) of the orgs. */
    private List<Item> transferItems(Map<String, Object> filter) {
        Map<String, Object> condition = new HashMap<>();
        // Only the INIT and SUCCESS statuses are read, so transfers in any other status are left
        // out.
        condition.put("status", Arrays.asList(TransferClassStatus.INIT.getCode(), TransferClassStatus.SUCCESS.getCode()));
        Map<Long, Long> orgOfTransfer = new HashMap<>();
        // The org ids are turned into transfer numbers through the info rows, and the same map
        // later gives each record its org.
        if (filter.containsKey(ORG)) {
            Map<String, Object> infoCondition = new HashMap<>();
            infoCondition.put(ORG, filter.get(ORG));
            for (TxTransferClassInfo info : txTransferClassInfoDao.queryByCondition(infoCondition, null, "orgId",
                    "transferNumber")) {
                orgOfTransfer.put(info.getTransferNumber(), info.getOrgId());
            }
            if (orgOfTransfer.isEmpty()) {
                // Returns at once when the orgs have no transfers, without querying the records.
                return new ArrayList<>();
            }
            condition.put("transferNumber", orgOfTransfer.keySet());
        }
        // The class and user filters go to the transfer-out columns, so lessons are counted
        // against the class and student they left.
        if (filter.containsKey(CLASS)) {
            condition.put("transferOutClassId", filter.get(CLASS));
        }
        if (filter.containsKey(USER)) {
            condition.put("transferOutUserId", filter.get(USER));
        }
        List<Item> items = new ArrayList<>();
        for (TxTransferClassRecord record : txTransferClassRecordDao.queryByCondition(condition, null,
                "transferNumber", "transferOutClassId", "transferOutUserId", "chargeUnit", "realLessonCount",
                "freeLessonCount", "lessonMoney")) {
            // Without an org filter, orgOfTransfer is empty and orgId is null. That is harmless,
            // because grouping is then by class or user.
            items.add(item(orgOfTransfer.get(record.getTransferNumber()), record.getTransferOutClassId(),
                    record.getTransferOutUserId(), record.getChargeUnit(),
                    nvl(record.getRealLessonCount()) + nvl(record.getFreeLessonCount()), nvl(record.getLessonMoney())));
        }
        return items;
    }

    private static Item item(Long orgId, Long classId, Long userId, Integer chargeUnit, long number, long money) {
        Item item = new Item();
        item.orgId = orgId;
        item.classId = classId;
        item.userId = userId;
        item.chargeUnit = chargeUnit;
        item.number = number;
        item.money = money;
        return item;
    }

    private static long nvl(Number value) {
        // A null figure counts as 0, so a missing value adds nothing to a sum.
        return value == null ? 0L : value.longValue();
    }
}
