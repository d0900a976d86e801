/*
 * Builds and saves purchased-course rows for Excel imports, and reads back the course names of one
 * purchase. The two saveOrgSignupCourseByExcel overloads fill a single OrgSignupCourse from the
 * caller's values plus the given course, generate a purchase id when none is given, and save it
 * through the DAO. getSignupCourseName goes the other way: it loads a purchase's rows, collects
 * their course ids, looks up the names and joins them.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseService;
import com.ixtavan.tianxiao.util.NumberUtil;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Purchased courses (yunying.org_signup_course) written outside a normal sign-up: Excel imports.
 * Callers pass saveOrgSignupCourseByExcel(orgId, purchaseId or null, course, userId, count, price
 * in yuan[, charge unit]); prices are stored in fen.
 */
@Service
public class OrgSignupCourseServiceImpl implements OrgSignupCourseService {

    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgCourseDao orgCourseDao;

    @Override
    public Long randomSignupPurchaseId4Excel(Date gmtCreate) {
        return NumberUtil.randomSignupPurchaseId4Excel(gmtCreate);
    }

    @Override
    public OrgSignupCourse saveOrgSignupCourseByExcel(Long orgId, Long purchaseId, OrgCourse course, Long userId,
            Integer count, Double price, Integer chargeUnit) {
        Date now = new Date();
        OrgSignupCourse signupCourse = new OrgSignupCourse();
        signupCourse.setOrgId(orgId);
        signupCourse.setUserId(userId);
        // A null purchaseId gets an id generated from this call's creation time, while passing an
        // existing id adds the row to that purchase.
        signupCourse.setSignupPurchaseId(purchaseId != null ? purchaseId : randomSignupPurchaseId4Excel(now));
        signupCourse.setOrgCourseId(course.getId());
        signupCourse.setOrgCourseNumber(course.getNumber());
        // Only a course with isClass == 1 sets classId, reusing the course id; null or any other
        // value leaves classId unset.
        if (course.getIsClass() != null && course.getIsClass() == 1) {
            signupCourse.setClassId(course.getId());
        }
        int originPrice = (int) NumberUtil.doubleToLong(course.getPrice());
        signupCourse.setOriginPrice(originPrice);
        // preferential is set equal to originPrice, both taken from the course's own price.
        signupCourse.setPreferential(originPrice);
        // The paid price comes from the caller's price, not the course, and is written to both
        // payPrice and studentPayPrice.
        long payPrice = NumberUtil.doubleToLong(price);
        signupCourse.setPayPrice(payPrice);
        signupCourse.setStudentPayPrice(payPrice);
        // A null count is stored as 0 in both count and lessonCount.
        signupCourse.setCount(count == null ? 0 : count);
        signupCourse.setLessonCount(count == null ? 0 : count);
        // Charge unit precedence is the argument, then the course's unit, then BY_TIMES; for
        // example, null here and on the course gives BY_TIMES.
        signupCourse.setChargeUnit(chargeUnit != null ? chargeUnit
                : (course.getChargeUnit() != null ? course.getChargeUnit() : ChargeUnit.BY_TIMES.getCode()));
        signupCourse.setStatus(SignupCourseStatus.IMPORT.getCode());
        signupCourse.setIsDel(DeleteStatus.NORMAL.getValue());
        signupCourse.setCreateTime(now);
        signupCourse.setUpdateTime(now);
        orgSignupCourseDao.save(signupCourse);
        return signupCourse;
    }

    @Override
    public OrgSignupCourse saveOrgSignupCourseByExcel(Long orgId, Long purchaseId, OrgCourse course, Long userId,
            Integer count, Double price) {
        // Passing null lets the charge unit fall back to the course's unit or BY_TIMES.
        return saveOrgSignupCourseByExcel(orgId, purchaseId, course, userId, count, price, null);
    }

    /** The names of the purchase's courses, joined by "、". */
    @Override
    public String getSignupCourseName(Long orgId, Long orderId) {
        // The insertion-ordered set keeps rows' first-seen order and drops repeats, so a course
        // bought twice is named once.
        Set<Long> courseIds = new LinkedHashSet<>();
        for (OrgSignupCourse signupCourse : orgSignupCourseDao.loadByPurchaseId(orderId, "orgId", "orgCourseId")) {
            // A null orgId turns off the org filter, so every row of the purchase counts.
            if (orgId == null || orgId.equals(signupCourse.getOrgId())) {
                courseIds.add(signupCourse.getOrgCourseId());
            }
        }
        // With no matching rows the name lookup is skipped and an empty string returned.
        if (courseIds.isEmpty()) {
            return "";
        }
        Map<Long, String> names = orgCourseDao.getCourseNameMap(courseIds);
        List<String> list = new ArrayList<>();
        for (Long courseId : courseIds) {
            // Ids with no name are left out; for ids {5, 7} where only 5 has a name, the result is
            // that single name with no separator.
            if (names.get(courseId) != null) {
                list.add(names.get(courseId));
            }
        }
        return StringUtils.join(list, "、");
    }

    @Override
    public void saveSignupCourse(OrgSignupCourse orgSignupCourse) {
        orgSignupCourseDao.save(orgSignupCourse);
    }

    @Override
    public void updateSyncLessonCount(List<Long> signupCourseIds) {
        throw new UnsupportedOperationException("OrgSignupCourseService.updateSyncLessonCount has no caller in the project");
    }
}
