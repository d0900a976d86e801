/*
 * Writes refund records for one course of a signup order and sums earlier refunds per order and
 * course. The list overload narrows the signup courses to the order, reads their earlier refunds
 * through mapSignupRefund and spreads the money over them in one transaction. It falls back to the
 * single-record overload when no course matches. Both save paths build rows through newRefund and
 * save each row as soon as it is built.
 */
package com.ixtavan.tianxiao.sal.signup.service.impl;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sal.signup.service.OrgSignupRefundService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgSignupRefundServiceImpl implements OrgSignupRefundService {

    private static final Logger log = LoggerFactory.getLogger(OrgSignupRefundServiceImpl.class);

    @Autowired
    private OrgSignupRefundDao orgSignupRefundDao;

    @Override
    public OrgSignupRefund saveRefund(Long orgId, Long signupPurchaseId, Long courseId, Long userId, Long refundMoney,
            Integer refundType, Integer cascadeId) {
        OrgSignupRefund refund = newRefund(orgId, signupPurchaseId, courseId, userId, refundMoney, refundType,
                cascadeId);
        orgSignupRefundDao.save(refund);
        log.info("save signup refund:{}", refund);
        return refund;
    }

    /**
     * Each signup course in list order takes what it still holds (paid by every channel, less what was
     * refunded before) until the money is used up; the last one takes the rest, so the records add up to
     * refundMoney. For example 150 over courses holding 100 and 80 gives 100 and 50. Without a signup
     * course, one record of the course takes all.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<OrgSignupRefund> saveRefund(List<OrgSignupCourse> signupCourses, Long orgId, Long signupPurchaseId,
            Long courseId, Long userId, Long refundMoney, Integer refundType, Integer cascadeId) {
        List<OrgSignupCourse> courses = Lists.newArrayList();
        if (signupCourses != null) {
            for (OrgSignupCourse course : signupCourses) {
                // A null or non-positive order id keeps every course given; a positive one keeps
                // only that order's courses. A null list keeps none, so one record is written
                // below.
                if (signupPurchaseId == null || signupPurchaseId <= 0
                        || signupPurchaseId.equals(course.getSignupPurchaseId())) {
                    courses.add(course);
                }
            }
        }
        List<OrgSignupRefund> result = Lists.newArrayList();
        if (courses.isEmpty()) {
            result.add(saveRefund(orgId, signupPurchaseId, courseId, userId, refundMoney, refundType, cascadeId));
            return result;
        }
        // Keys are order id + "_" + course id; the lookup below uses the courseId argument, not
        // the signup course's own course id.
        Map<String, Long> refunded = mapSignupRefund(orgId, signupPurchaseId, userId, courseId);
        long left = refundMoney == null ? 0L : refundMoney;
        for (int i = 0; i < courses.size(); i++) {
            OrgSignupCourse course = courses.get(i);
            long money;
            // The last course takes everything left, even beyond what it holds: 300 over courses
            // holding 100 and 80 gives 100 and 200.
            if (i == courses.size() - 1) {
                money = left;
            } else {
                Long before = refunded.get(course.getSignupPurchaseId() + "_" + courseId);
                // What the course still holds: its own payment, its balance part and money carried
                // from a transfer, less earlier refunds; for example 100 + 0 + 20 - 30 = 90.
                long holds = nvl(course.getPayPrice()) + nvl(course.getStudentPayPrice())
                        + nvl(course.getTransferPurchaseMoney()) - nvl(before);
                // Earlier refunds above the paid parts make holds negative; clamping to 0 keeps
                // such a course from adding to left.
                money = Math.min(left, Math.max(holds, 0L));
            }
            // Zero amounts are skipped, except on the last course when nothing has been written
            // yet, so at least one record comes back; with 0 over two courses only the last course
            // gets a 0 record.
            if (money <= 0 && !(result.isEmpty() && i == courses.size() - 1)) {
                continue;
            }
            OrgSignupRefund refund = newRefund(orgId, course.getSignupPurchaseId(), courseId, userId, money,
                    refundType, cascadeId);
            // newRefund set the class id to the course id; here the signup course's class and
            // charge unit replace it.
            refund.setClassId(course.getClassId());
            refund.setChargeUnit(course.getChargeUnit());
            orgSignupRefundDao.save(refund);
            result.add(refund);
            left -= money;
        }
        log.info("save signup refunds:{}", result);
        return result;
    }

    /**
     * Sums refundPrice per order id + "_" + course id, null prices as 0: refunds of 30 and 20
     * under order 5 and course 9 give "5_9" -> 50. A non-positive order id goes to the DAO as
     * null.
     */
    @Override
    public Map<String, Long> mapSignupRefund(Long orgId, Long signupPurchaseId, Long userId, Long courseId) {
        Map<String, Long> result = Maps.newHashMap();
        List<OrgSignupRefund> refunds = orgSignupRefundDao.getOrgSignupRefundByStudent(orgId,
                signupPurchaseId != null && signupPurchaseId > 0 ? signupPurchaseId : null, userId, courseId);
        for (OrgSignupRefund refund : refunds) {
            String key = refund.getSignupPurchaseId() + "_" + refund.getCourseId();
            result.put(key, nvl(result.get(key)) + nvl(refund.getRefundPrice()));
        }
        return result;
    }

    /**
     * Null order id, money and cascade id become 0 and the class id defaults to the course id;
     * create and update times share one timestamp.
     */
    private OrgSignupRefund newRefund(Long orgId, Long signupPurchaseId, Long courseId, Long userId, Long money,
            Integer refundType, Integer cascadeId) {
        Date now = new Date();
        OrgSignupRefund refund = new OrgSignupRefund();
        refund.setOrgId(orgId);
        refund.setSignupPurchaseId(signupPurchaseId == null ? 0L : signupPurchaseId);
        refund.setCourseId(courseId);
        refund.setClassId(courseId);
        refund.setUserId(userId);
        refund.setRefundPrice(money == null ? 0L : money);
        refund.setRefundFee(0L);
        refund.setRefundLessonCount(0L);
        refund.setRefundType(refundType);
        refund.setCascadeId(cascadeId == null ? 0 : cascadeId);
        refund.setRemark("");
        refund.setCreateTime(now);
        refund.setUpdateTime(now);
        return refund;
    }

    private static long nvl(Long value) {
        return value == null ? 0L : value;
    }
}
