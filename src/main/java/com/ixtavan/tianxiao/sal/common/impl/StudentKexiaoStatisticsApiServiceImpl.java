package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.constant.ClassOrderCompleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.api.StudentKexiaoStatisticsApiService;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fills the kexiao figures of a student's classes into the display objects (user id, or student id, plus the class
 * id in courseId).
 */
@Service
public class StudentKexiaoStatisticsApiServiceImpl implements StudentKexiaoStatisticsApiService {

    private static final Logger log = LoggerFactory.getLogger(StudentKexiaoStatisticsApiServiceImpl.class);

    @Autowired
    private KexiaoApiService kexiaoApiService;
    @Autowired
    private OrgSignupCourseDao signupCourseDao;
    @Autowired
    private OrgStudentCourseDao studentCourseDao;
    @Autowired
    private OrgStudentDao orgStudentDao;

    /**
     * For each object: its orders (hasSignupCourseRecord, buyCount), its place in the class (orgStudentCourseStatus)
     * and the class's figures (remaining tuition, total / finished / left / bought lessons, charge unit, whether the
     * figures are complete). A student not enrolled in the class keeps the other defaults. studentType (the callers' kind of list) changes nothing here.
     */
    @Override
    public void fillStudentKeXiaoStatistics(Long orgId, Collection<? extends KexiaoStatisticsSuper> studentKexiaoList,
        Integer studentType) {
        if (studentKexiaoList == null) {
            return;
        }
        for (KexiaoStatisticsSuper dto : studentKexiaoList) {
            Long userId = dto.getUserId();
            if (userId == null && dto.getStudentId() != null) {
                OrgStudent student = orgStudentDao.getById(dto.getStudentId(), "id", "userId");
                userId = student == null ? null : student.getUserId();
                dto.setUserId(userId);
            }
            if (userId == null || dto.getCourseId() == null) {
                continue;
            }
            List<OrgSignupCourse> orders = signupCourseDao.searchByUserIdsAndClassId(Arrays.asList(userId),
                dto.getCourseId(), orgId, SignupCourseStatus.PAY_SUCCESS);
            OrgStudentCourse studentCourse = studentCourseDao.getStudentCourse(orgId, dto.getCourseId(), userId);
            dto.setHasSignupCourseRecord(!orders.isEmpty());
            dto.setBuyCount(orders.size());
            if (studentCourse == null) {
                continue;
            }
            dto.setOrgStudentCourseStatus(studentCourse.getStatus());
            KexiaoStatistics stat = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, userId, dto.getCourseId());
            kexiaoApiService.fillKexiaoData(dto, stat);
            boolean complete = stat.getCompleteStatus() == ClassOrderCompleteStatus.COMPLETED.getCode();
            dto.setKexiaoInfoFillStatus(complete ? 1 : 0);
            dto.setCanShowTotalKexiaoInfo(complete || stat.isRefund());
            if (stat.getChargeUnit() != null) {
                dto.setChargeUnitType(stat.getChargeUnit());
            }
            dto.setHasLesson(stat.getArrangeNumber() > 0);
            log.debug("kexiao of user {} in class {}: {}", userId, dto.getCourseId(), dto);
        }
    }

    /**
     * The classes (among classIds) the user studies now: enrolled normally and with lessons left, or with figures
     * still incomplete. Callers pass (orgId, userId, classIds).
     */
    @Override
    public List<KexiaoStatisticsSuper> fillCurrentCourseInfo(Long orgId, Long userId, Collection<Long> classIds) {
        List<KexiaoStatisticsSuper> result = new ArrayList<>();
        if (classIds == null || classIds.isEmpty()) {
            return result;
        }
        List<KexiaoStatisticsSuper> list = new ArrayList<>();
        for (Long classId : classIds) {
            OrgStudentCourse studentCourse = studentCourseDao.getStudentCourse(orgId, classId, userId);
            if (studentCourse != null && studentCourse.getStatus() != null
                && studentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()) {
                list.add(KexiaoStatisticsSuper.newInstance(null, userId, classId));
            }
        }
        fillStudentKeXiaoStatistics(orgId, list, null);
        for (KexiaoStatisticsSuper dto : list) {
            if (!dto.isKexiaoFillOver() || dto.getLeftClassTimesForKexiaoValue() > 0) {
                result.add(dto);
            }
        }
        return result;
    }
}
