/*
 * Computes lesson figures for each user in one class from at most three queries: the class's
 * charge unit, the users' paid orders and their lessons in the class. The public getters only
 * choose which parts to compute and all share query. query first gives every requested user a
 * zeroed entry, then adds the order sums and the lesson counts for the parts asked for. Lessons of
 * users not requested and cancelled lessons never count.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.sal.common.api.StudentCourseApi;
import com.ixtavan.tianxiao.sal.common.dto.StudentCourseBase;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The lesson figures of students (user ids) in one class, keyed by user id. The callers pass the class id second
 * and the org id third: (userIds, classId, orgId). Bought: the paid orders' lessons (minutes for by-time charging);
 * finished: lessons consumed (kexiao); lessons: lessons attended (started), trial ones included; normal: attended
 * paid (normal) lessons. Counts are lessons, times are minutes.
 */
@Service
public class StudentCourseApiImpl implements StudentCourseApi {

    /**
     * These are bit flags, each a distinct power of two, so parts combine with | and are tested
     * with &; getAllData asks for 15.
     */
    private static final int BUY = 1;
    private static final int FINISH = 2;
    private static final int LESSON = 4;
    private static final int NORMAL = 8;

    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgSignupCourseDao signupCourseDao;
    @Autowired
    private OrgStudentLessonDao studentLessonDao;

    @Override
    public Map<Long, StudentCourseBase> getBuyData(List<Long> userIds, Long classId, Long orgId) {
        return query(userIds, classId, orgId, BUY);
    }

    @Override
    public Map<Long, StudentCourseBase> getFinishData(List<Long> userIds, Long classId, Long orgId) {
        return query(userIds, classId, orgId, FINISH);
    }

    @Override
    public Map<Long, StudentCourseBase> getLessonData(List<Long> userIds, Long classId, Long orgId) {
        return query(userIds, classId, orgId, LESSON);
    }

    @Override
    public Map<Long, StudentCourseBase> getNormalData(List<Long> userIds, Long classId, Long orgId) {
        return query(userIds, classId, orgId, NORMAL);
    }

    @Override
    public Map<Long, StudentCourseBase> getAllData(List<Long> userIds, Long classId, Long orgId) {
        return query(userIds, classId, orgId, BUY | FINISH | LESSON | NORMAL);
    }

    private Map<Long, StudentCourseBase> query(List<Long> userIds, Long classId, Long orgId, int parts) {
        Map<Long, StudentCourseBase> result = new HashMap<>();
        if (userIds == null || userIds.isEmpty()) {
            return result;
        }
        OrgCourse course = orgCourseDao.getById(classId, "id", "chargeUnit");
        // An unknown class passes null to getByCode, and every entry gets whatever unit that
        // returns.
        ChargeUnit unit = ChargeUnit.getByCode(course == null ? null : course.getChargeUnit());
        // Each distinct requested user gets exactly one entry, even with no orders or lessons.
        for (Long userId : userIds) {
            StudentCourseBase base = new StudentCourseBase();
            base.setChargeUnit(unit);
            result.put(userId, base);
        }
        if ((parts & BUY) != 0) {
            for (OrgSignupCourse signupCourse : signupCourseDao.searchByUserIdsAndClassId(userIds, classId, orgId,
                SignupCourseStatus.PAY_SUCCESS)) {
                StudentCourseBase base = result.get(signupCourse.getUserId());
                // Each order's own charge unit picks the field, so one entry can hold both minutes
                // and counts.
                if (ChargeUnit.isByTime(signupCourse.getChargeUnit())) {
                    // Example: a by-time order worth 600 minutes adds 600 to buyTime, and the
                    // value is cast to int.
                    base.setBuyTime(base.getBuyTime() + (int) KexiaoUtil.getClassNumber(signupCourse));
                } else {
                    base.setBuyCount(base.getBuyCount() + (int) KexiaoUtil.getClassNumber(signupCourse));
                }
            }
        }
        // With only BUY requested, the lesson query is skipped.
        if ((parts & (FINISH | LESSON | NORMAL)) == 0) {
            return result;
        }
        for (OrgStudentLesson lesson : studentLessonDao.getByCourseIdsUserIds(orgId, Arrays.asList(classId), userIds,
            "userId", "lessonType", "lessonDuration", "kexiaoStatus", "startStatus")) {
            StudentCourseBase base = result.get(lesson.getUserId());
            // A missing lesson type counts as a normal lesson.
            int type = lesson.getLessonType() == null ? LessonType.NORMAL.getCode() : lesson.getLessonType();
            // Rows for users outside the request, and both kinds of cancelled lesson, add nothing.
            if (base == null || type == LessonType.CANCEL.getCode() || type == LessonType.FREE_CANCEL.getCode()) {
                continue;
            }
            int minutes = lesson.getLessonDuration() == null ? 0 : lesson.getLessonDuration();
            // Only startStatus 1 counts as started; null or any other value does not.
            boolean started = lesson.getStartStatus() != null && lesson.getStartStatus() == 1;
            // Finished lessons count whether or not they have started.
            if ((parts & FINISH) != 0 && lesson.getKexiaoStatus() != null
                && lesson.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()) {
                base.setFinishCount(base.getFinishCount() + 1);
                base.setFinishTime(base.getFinishTime() + minutes);
            }
            if ((parts & LESSON) != 0 && started) {
                base.setLessonCount(base.getLessonCount() + 1);
                base.setLessonTime(base.getLessonTime() + minutes);
            }
            // Example: with all parts, a started, finished normal lesson of 45 minutes adds 1 and
            // 45 to finish, lesson and normal. A started lesson of another non-cancelled type adds
            // only to lesson.
            if ((parts & NORMAL) != 0 && started && type == LessonType.NORMAL.getCode()) {
                base.setLessonNormalCount(base.getLessonNormalCount() + 1);
                base.setLessonNormalTime(base.getLessonNormalTime() + minutes);
            }
        }
        return result;
    }
}
