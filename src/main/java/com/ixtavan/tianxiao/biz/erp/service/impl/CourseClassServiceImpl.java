/*
 * Creates or revives the per-student class of a 1v1 course, and keeps that class's name in step
 * with the student's name. createClassFor1V1 checks that the course is a 1v1 parent course and
 * that the student exists. It then either reuses the student's existing enrolment for that course,
 * or copies the course into a new child row and links a new enrolment to it. The six-argument
 * overload delegates with no unit price. synClass1v1NameForStudentNameChange walks the student's
 * enrolments and renames each linked 1v1 class through className, so both paths build names the
 * same way. Each write method runs in one transaction that rolls back on any exception.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.service.CourseClassService;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The classes of 1v1 courses: each student of a 1v1 course has a class of their own (a child course,
 * isClass true, isCourse false, parentId the course), named "course name-student name".
 * <p>
 * The interface names the parameters (orgId, studentId, courseId, adminId, stuCoursePrice, teacherPrice);
 * its caller (ErpUploadServiceImpl) passes (orgId, operator or null, courseId, student user id, charge unit,
 * lesson count), and that is what is done here.
 */
@Service
public class CourseClassServiceImpl implements CourseClassService {

    private static final Logger log = LoggerFactory.getLogger(CourseClassServiceImpl.class);

    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;

    @Autowired
    private OrgStudentDao orgStudentDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrgStudentCourse createClassFor1V1(Long orgId, Long adminId, Long courseId, Long userId,
            Integer chargeUnit, Integer lessonCount, Double unitPrice) {
        OrgCourse course = orgCourseDao.getByCourseId(courseId);
        // Rejects a missing course, a course that is not 1v1, and a course that is itself a class,
        // so a class is only ever cut from its parent course.
        if (course == null || !CourseTypeEnum.COURSE_TYPE_1v1.getCode().equals(course.getCourseType())
                || CourseTypeEnum.IS_CLASS_TRUE.getCode().equals(course.getIsClass())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程不是一对一课程");
        }
        OrgStudent student = orgStudentDao.getStudentByUserId(orgId, userId);
        if (student == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "学员不存在");
        }
        Date now = new Date();
        OrgStudentCourse studentCourse = orgStudentCourseDao.getStudentCourseByRealCourseId(orgId, courseId, userId);
        if (studentCourse != null) {
            // the student had this course: their class comes back into use
            studentCourse.setStatus(0);
            studentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
            studentCourse.setChargeUnit(chargeUnit);
            studentCourse.setLessonCount(lessonCount);
            studentCourse.setUpdateTime(now);
            // Only the listed columns are written, so the enrolment's stored student name and
            // mobile are left as they were. unitPrice is not applied on this path.
            orgStudentCourseDao.update(studentCourse, "status", "delStatus", "chargeUnit", "lessonCount", "updateTime");
            OrgCourse cls = orgCourseDao.getByCourseId(studentCourse.getCourseId());
            // The class row is revived only when it is soft-deleted; a missing class or a null
            // isDel leaves it untouched.
            if (cls != null && cls.getIsDel() != null && cls.getIsDel() != DeleteStatus.NORMAL.getValue()) {
                cls.setIsDel(DeleteStatus.NORMAL.getValue());
                cls.setUpdateTime(now);
                orgCourseDao.update(cls, "isDel", "updateTime");
            }
            return studentCourse;
        }
        OrgCourse cls = new OrgCourse();
        // The class starts as a full copy of the parent course, so any field not overwritten
        // below, such as the course type, carries over. The id and number are cleared, and
        // cls.getId() is read after save for the log and the enrolment, so save must fill it in.
        BeanUtils.copyProperties(course, cls);
        cls.setId(null);
        cls.setNumber(null);
        cls.setParentId(course.getId());
        cls.setIsClass(CourseTypeEnum.IS_CLASS_TRUE.getCode());
        cls.setIsCourse(CourseTypeEnum.IS_COURSE_FALSE.getCode());
        // A course named "Maths" and a student named "S1" give "Maths-S1".
        cls.setName(className(course.getName(), student.getName()));
        cls.setChargeUnit(chargeUnit);
        if (unitPrice != null) {
            cls.setPrice(unitPrice);
        }
        cls.setCreateTime(now);
        cls.setUpdateTime(now);
        orgCourseDao.save(cls);
        log.info("create 1v1 class.orgId={},courseId={},userId={},classId={},adminId={}", orgId, courseId, userId,
                cls.getId(), adminId);

        studentCourse = new OrgStudentCourse();
        studentCourse.setOrgId(orgId);
        // courseId points at the new class and realCourseId at the parent course. This is the pair
        // the lookup above and the rename method use to find this class again.
        studentCourse.setCourseId(cls.getId());
        studentCourse.setRealCourseId(course.getId());
        studentCourse.setUserId(userId);
        studentCourse.setStudentName(student.getName());
        studentCourse.setStudentMobile(student.getMobile());
        studentCourse.setStatus(0);
        studentCourse.setLessonCount(lessonCount);
        studentCourse.setChargeUnit(chargeUnit);
        studentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
        studentCourse.setCreateTime(now);
        studentCourse.setUpdateTime(now);
        orgStudentCourseDao.save(studentCourse);
        return studentCourse;
    }

    @Override
    public OrgStudentCourse createClassFor1V1(Long orgId, Long adminId, Long courseId, Long userId,
            Integer chargeUnit, Integer lessonCount) {
        // With a null unit price, a new class keeps the price copied from the course.
        return createClassFor1V1(orgId, adminId, courseId, userId, chargeUnit, lessonCount, null);
    }

    /**
     * Renames the student's 1v1 classes after the student's (user id) new name.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void synClass1v1NameForStudentNameChange(Long orgId, Long userId) {
        // A student who cannot be found ends the call quietly, with no error and no rename.
        OrgStudent student = orgStudentDao.getStudentByUserId(orgId, userId);
        if (student == null) {
            return;
        }
        List<OrgStudentCourse> studentCourses = orgStudentCourseDao.getOrgStudentCourseByUserIds(orgId,
                Collections.singletonList(userId));
        Date now = new Date();
        for (OrgStudentCourse studentCourse : studentCourses) {
            // An enrolment with no parent, or whose class is the course itself, is not a 1v1 class
            // and is skipped.
            if (studentCourse.getRealCourseId() == null || studentCourse.getRealCourseId().equals(studentCourse.getCourseId())) {
                continue;
            }
            OrgCourse cls = orgCourseDao.getByCourseId(studentCourse.getCourseId());
            OrgCourse course = orgCourseDao.getByCourseId(studentCourse.getRealCourseId());
            // Only classes of 1v1 type are renamed; a missing class or parent course skips the
            // row.
            if (cls == null || course == null || !CourseTypeEnum.COURSE_TYPE_1v1.getCode().equals(cls.getCourseType())) {
                continue;
            }
            cls.setName(className(course.getName(), student.getName()));
            cls.setUpdateTime(now);
            orgCourseDao.update(cls, "name", "updateTime");
            studentCourse.setStudentName(student.getName());
            // The enrolment's stored student name is written too, so the class name and the
            // enrolment both carry the new name.
            orgStudentCourseDao.update(studentCourse, "studentName");
        }
    }

    /**
     * Joins the two names with one hyphen; a null name appears as "null" through string
     * concatenation.
     */
    private static String className(String courseName, String studentName) {
        return courseName + "-" + studentName;
    }
}
