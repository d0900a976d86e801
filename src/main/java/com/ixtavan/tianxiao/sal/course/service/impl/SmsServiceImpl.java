/*
 * Sends course-schedule text messages to a list of teachers or students, and records when a
 * recipient views the linked page. For each recipient, an OrgCourseSms row keyed by org, course,
 * role and user is found or created. Its id and the recipient's ids are encoded into a token, put
 * into a URL template from url.properties, shortened and placed in message text sent through
 * CommonMsgService. A successful send bumps the row's send count and adds the recipient's id to
 * the returned list. viewSms later sets the same row's view status.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.commons.lang.utils.PropertiesReader;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSmsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.TtsSmsDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseSms;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.course.service.SmsService;
import com.ixtavan.tianxiao.sal.course.constant.ViewStatus;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;
import com.ixtavan.tianxiao.util.ShortUrlUtil;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name "SmsService1".
 */
@Service("SmsService1")
public class SmsServiceImpl implements SmsService {
    private static final Logger log = LoggerFactory.getLogger(SmsServiceImpl.class);


    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private TeacherDao teacherDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgCourseSmsDao orgCourseSmsDao;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private TtsSmsDao ttsSmsDao;
    @Resource
    private OrgTeacherDao orgTeacherDao;

    @Resource
    private TXAccountService txAccountService;
    @Resource
    private CommonMsgService commonMsgService;

    /**
     * A null argument raises a NullPointerException naming the parameter, and any role other than
     * teacher or student raises PARAM_ERROR. Returns the ids actually sent to, in their input
     * order: org student ids for students, user ids for teachers.
     */
    @Override
    public List<Long> sendCourseSms(@NonNull Long orgId,
                                    @NonNull Long courseId,
                                    @NonNull Integer userRole,
                                    @NonNull List<Long> userIds) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (courseId == null) {
            throw new NullPointerException("courseId");
        }
        if (userRole == null) {
            throw new NullPointerException("userRole");
        }
        if (userIds == null) {
            throw new NullPointerException("userIds");
        }
        log.debug("userIds = {} orgId ={} courseId = {},userRole = {}", userIds, orgId, courseId, userRole);

        if (UserRole.TEACHER.getRole() == userRole) {
            return sendTeacherCourseSms(orgId, courseId, userRole, userIds);
        } else if (UserRole.STUDENT.getRole() == userRole) {
            return sendStudentCourseSms(orgId, courseId, userRole, userIds);
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
    }

    /**
     * Finds the OrgCourseSms row for this org, course, role and user, or saves a new one with send
     * set to 0, so repeated sends reuse one row per recipient. The token payload carries the row
     * id, org and course, plus studentId for a student or teacherId (the user id) for a teacher.
     * Returns null if encoding throws, and callers then skip the recipient without sending.
     */
    private String getSmsToken(Long orgId, Long courseId, Integer userRole, Long userId, Long studentId) {
        String token = null;
        OrgCourseSms orgCourseSms = orgCourseSmsDao.getOrgCourseSms(orgId, courseId, userRole, userId);
        Map<String, Object> params = new HashMap<String, Object>();
        if (orgCourseSms == null) {
            orgCourseSms = new OrgCourseSms();
            orgCourseSms.setCourseId(courseId);
            orgCourseSms.setOrgId(orgId);
            orgCourseSms.setUserRole(userRole);
            orgCourseSms.setUserId(userId);
            orgCourseSms.setSend(0);
            orgCourseSmsDao.save(orgCourseSms);
        }
        params.put("id", orgCourseSms.getId());
        params.put("orgId", orgId);
        params.put("courseId", courseId);
        if (UserRole.STUDENT.getRole() == userRole) {
            params.put("studentId", studentId);
        } else if (UserRole.TEACHER.getRole() == userRole) {
            params.put("teacherId", userId);
        }
        orgCourseSms.setStudentId(studentId);
        try {
            log.debug("orgCourseSms = {}", orgCourseSms);
            token = CourseSmsTokenUtil.encodeToken(params);
        } catch (Exception e) {
            log.debug("token = {} ", token);
            return null;
        }
        return token;
    }

    /**
     * studentIds are org student ids; stuUserMap maps them to the user ids that key each
     * recipient's OrgCourseSms row.
     */
    private List<Long> sendStudentCourseSms(Long orgId, Long courseId, Integer userRole, List<Long> studentIds) {

        Map<Long, Long> stuUserMap = orgStudentDao.getStudentIdUserIdMap(studentIds);

        List<Long> succeedStudentIds = Lists.newArrayList();
        boolean sendResult = false;
        String content = null;
        // Students are loaded only within orgId, so an id from another organization finds no entry
        // and is skipped.
        List<OrgStudent> students = orgStudentDao.getStudentByIds(orgId, studentIds);
        String orgName = orgInfoDao.getOrgShortNameByOrgId(orgId.intValue());
        String courseName = orgCourseDao.getCourseNameById(courseId);
        // The property value is a format string whose placeholder receives the token through
        // String.format.
        String longUrlFormat = PropertiesReader.getProperties("url.properties").getProperty("sms.course.student.url");
        Map<Long, OrgStudent> stuMap = Maps.newHashMap();
        for (OrgStudent student : students) {
            stuMap.put(student.getId(), student);
        }
        // Walks the caller's list, so a duplicated id is messaged again and the result keeps the
        // input order.
        for (Long stuId : studentIds) {
            OrgStudent student = stuMap.get(stuId);
            if (student == null) {
                continue;
            }
            String token = this.getSmsToken(orgId, courseId, userRole, stuUserMap.get(stuId), stuId);
            if (StringUtils.isEmpty(token)) {
                continue;
            }
            String longUrl = String.format(longUrlFormat, token);
            String url = ShortUrlUtil.getShortUrl(longUrl);
            log.debug("send sms: longUrl = {}, url = {}", longUrl, url);
            content = SmsContentHelper.createStudentClassSchedule(courseName, orgName, url);
            // showMobile is used unless it is empty or contains '*'. A masked value such as
            // "138****1234" falls back to the stored mobile.
            String mobile = StringUtils.isNoneEmpty(student.getShowMobile()) && student.getShowMobile().indexOf("*") < 0 ? student.getShowMobile() : student.getMobile();
            // The organization fills both sender ids and acts in the ORGANIZATION role. The
            // receiver is the student record id with the caller's role.
            sendResult = commonMsgService.sendTxSms(orgId, orgId, UserRole.ORGANIZATION.getRole(), student.getId(), userRole, TxSmsCodeType.TEACHER_CLASS_SCHEDULE, null,
                    mobile, content);
            if (sendResult) {
                // Raises the send count on the row keyed by the student's user id.
                orgCourseSmsDao.increaseSendTime(orgId, courseId, userRole, student.getUserId());
                succeedStudentIds.add(stuId);
                log.debug("send stu sms mobile = {}, content = {} ", student.getMobile(), content);
            } else {
                log.warn("send stu sms mobile = {}, content = {}", student.getMobile(), content);
            }
        }
        return succeedStudentIds;
    }

    /**
     * Display name fallback: the name, else the nickname, else the masked mobile; a null student
     * gives "".
     */
    private static String getStudentName(OrgStudent student) {
        if (student != null) {
            if (StringUtils.isNotEmpty(student.getName())) {
                return student.getName();
            } else if (StringUtils.isNotEmpty(student.getNickName())) {
                return student.getNickName();
            } else {
                return MaskUtil.maskMobile(student.getMobile());
            }
        }
        return "";
    }

    /**
     * userIds are teacher user ids. The Teacher list only decides who is eligible, while the
     * organization's OrgTeacher entry supplies the receiver id and the mobile.
     */
    private List<Long> sendTeacherCourseSms(Long orgId, Long courseId, Integer userRole, List<Long> userIds) {
        List<Long> succeedUserIds = Lists.newArrayList();
        boolean sendResult = false;
        String content = null;
        List<Teacher> teachers = teacherDao.getByUserIds(userIds);
        log.debug("teachers = {}", teachers);

        Map<Long, OrgTeacher> idUserMap = orgTeacherDao.getMapByIds(orgId, userIds);
        log.debug("idUserMap = {}", idUserMap);

        String orgName = orgInfoDao.getOrgShortNameByOrgId(orgId.intValue());
        String courseName = orgCourseDao.getCourseNameById(courseId);
        String longUrlFormat = PropertiesReader.getProperties("url.properties").getProperty("sms.course.teacher.url");
        Map<Long, Teacher> teacherMap = Maps.newHashMap();
        for (Teacher teacher : teachers) {
            teacherMap.put(teacher.getUserId(), teacher);
        }
        for (Long userId : userIds) {
            Teacher teacher = teacherMap.get(userId);
            if (teacher == null) {
                continue;
            }
            // The token row is created even if the teacher later turns out to have no OrgTeacher
            // entry, in which case no message goes out.
            String token = this.getSmsToken(orgId, courseId, userRole, userId, null);
            if (StringUtils.isEmpty(token)) {
                continue;
            }
            String longUrl = String.format(longUrlFormat, token);
            String url = ShortUrlUtil.getShortUrl(longUrl);
            log.debug("send sms: longUrl = {}, url = {}", longUrl, url);
            content = SmsContentHelper.createTeacherClassSchedule(courseName, orgName, url);
            OrgTeacher teacher1 = idUserMap.get(userId);
            // Reset for each teacher so an earlier success is not reused for a teacher without an
            // OrgTeacher entry.
            sendResult = false;
            if (teacher1 != null) {
                log.debug("teacher mobile = {}", teacher1.getMobile());
                // Unlike the student path, the receiver role is fixed to TEACHER and the org
                // teacher's mobile is used with no masking check.
                sendResult = commonMsgService.sendTxSms(orgId, orgId, UserRole.ORGANIZATION.getRole(), teacher1.getId(), UserRole.TEACHER.getRole(), TxSmsCodeType.TEACHER_CLASS_SCHEDULE, null,
                        teacher1.getMobile(), content);
            }
            if (sendResult) {
                succeedUserIds.add(userId);
                orgCourseSmsDao.increaseSendTime(orgId, courseId, userRole, userId);
                log.debug("send teacher sms mobile = {}, content = {} ", teacher1 != null ? teacher1.getMobile() : null, content);
            } else {
                log.warn("send teacher sms mobile = {}, content = {} ", teacher1 != null ? teacher1.getMobile() : null, content);
            }
        }
        return succeedUserIds;
    }

    /**
     * Runs in a transaction that rolls back on any exception. If no row exists for the four keys
     * nothing happens; otherwise only the viewStatus column is updated, to VIEW.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void viewSms(Long orgId, Long courseId, Long userId, Integer userRole) {
        log.debug("view sms info ,orgId={},courseId={},userId={},userRole={}", orgId, courseId, userId, userRole);
        OrgCourseSms sms = orgCourseSmsDao.getOrgCourseSms(orgId, courseId, userRole, userId);
        log.debug("sms={}", sms);
        if (sms != null) {
            sms.setViewStatus(ViewStatus.VIEW.getCode());
            orgCourseSmsDao.update(sms, new String[]{"viewStatus"});
        }
    }

}
