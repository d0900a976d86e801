/*
 * Records students' sign status in lessons and computes attendance rates from those records. The
 * batch sign methods turn their input into a map from user id to status and pass it to sign. For
 * each lesson, sign creates or updates one student row per user, writes a kexiao change log, then
 * stores a fresh UUID in Redis and queues the sign for messaging for every sign whose status
 * changed to an operated one. getAttendanceRateOfCourses and getAttendanceRateOfStudents load
 * student-lesson places and share rates. rates counts the places in lessons that have begun and
 * how many of them were SIGNED. signSendMsg builds and sends the SMS and WeChat notice of one
 * sign.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.OrgLessonSignSourceEnum;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.SignWechatTemplateMsg;
import com.ixtavan.tianxiao.sal.common.utils.WechatTemplateMsgHelper;
import com.ixtavan.tianxiao.sal.course.dto.SignStatusRemarkDto;
import com.ixtavan.tianxiao.sal.course.dto.SigninMsgAsynModel;
import com.ixtavan.tianxiao.sal.course.dto.request.SignWithRemarkRequest;
import com.ixtavan.tianxiao.sal.course.dto.response.LessonSignReportDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentLessonSignDto;
import com.ixtavan.tianxiao.sal.course.dto.response.SigninFailedDto;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonSignService;
import com.ixtavan.tianxiao.sal.course.util.ErpUtils;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoChangeLogService;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Sign-in of students in lessons (tts.org_lesson_sign, one row per student and lesson) and the
 * sign-in message. A sign whose status changes is put into SigninMsgAsynModel with a fresh UUID,
 * which is also kept in Redis under SIGINMSG_PREFIX + "userId|lessonId"; the sign-in message job
 * sends it once a minute unless a later change replaced the UUID. Every sign also writes a
 * FAST_SIGN kexiao change log for the class-hour computation.
 */
@Service
public class OrgLessonSignServiceImpl implements OrgLessonSignService {

    private static final Logger log = LoggerFactory.getLogger(OrgLessonSignServiceImpl.class);

    /** How long the UUID of the latest sign change of a student in a lesson is kept. */
    private static final long SIGN_MSG_KEY_HOURS = 24;

    @Autowired
    private OrgLessonSignDao orgLessonSignDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;
    @Autowired
    private KexiaoChangeLogService changeLogService;
    @Autowired
    private CommonMsgService commonMsgService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public SigninFailedDto orgStudentLessonBatchSign(Long orgId, Long userId, List<Long> hostClassLessonId,
            Integer searchText, int keyword) {
        throw new UnsupportedOperationException("OrgLessonSignService.orgStudentLessonBatchSign has no caller in the project");
    }

    @Override
    public void fillStudentInfo(Long orgId, SigninFailedDto failed) {
        throw new UnsupportedOperationException("OrgLessonSignService.fillStudentInfo has no caller in the project");
    }

    /** Gives the students (OrgStudent ids) the same status in each of the lessons. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void orgUnionStudentsMultiLessonBatchSign(Long orgId, Long cascadeId, List<Long> lessonIds,
            List<Long> studentIds, Integer signStatus, int source) {
        // Empty lesson or student lists write nothing, not even a change log.
        if (CollectionUtils.isEmpty(lessonIds) || CollectionUtils.isEmpty(studentIds)) {
            return;
        }
        Map<Long, Integer> userStatus = new LinkedHashMap<>();
        // Only students of this org are kept. The map is keyed by user id, so two student ids of
        // the same user end up as one entry with the same status. Ids of other orgs are dropped
        // without an error.
        for (OrgStudent student : orgStudentDao.getByIds(studentIds, "id", "orgId", "userId")) {
            if (orgId.equals(student.getOrgId())) {
                userStatus.put(student.getUserId(), signStatus);
            }
        }
        // If no student passes the org check, the map is empty and sign returns without writing.
        sign(orgId, cascadeId, lessonIds, userStatus, source);
    }

    /** Signs the lessons' students: user id to SignStatus code (source FAST). */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void orgStudentLessonBatchFastSign(Long orgId, Long cascadeId, List<Long> lessonIds,
            Map<Long, Integer> userIdStatusMap) {
        sign(orgId, cascadeId, lessonIds, userIdStatusMap, OrgLessonSignSourceEnum.FAST.getValue());
    }

    @Override
    public void orgStudentLessonSign(Long orgId, Long userId, Long hostClassLessonId, Long classId, Integer signStatus,
            Integer remark, Integer tradeOptionType) {
        throw new UnsupportedOperationException("OrgLessonSignService.orgStudentLessonSign has no caller in the project");
    }

    @Override
    public OrgStudentLessonSignDto getStudentLessonSign(Long hostClassId, Long orgId, Long hostClassLessonId,
            Long searchText) {
        throw new UnsupportedOperationException("OrgLessonSignService.getStudentLessonSign has no caller in the project");
    }

    @Override
    public Map<Long, Integer> getLessonStudentSignCount(Long orgId, Collection<Long> searchText, Map<Long, Long> valueMap) {
        throw new UnsupportedOperationException("OrgLessonSignService.getLessonStudentSignCount has no caller in the project");
    }

    @Override
    @Deprecated
    public Map<String, Map<String, Integer>> getLessonStudentSign(Long orgId, Collection<Long> searchText,
            Map<Long, Long> lessonIdStudentIdMap) {
        throw new UnsupportedOperationException("OrgLessonSignService.getLessonStudentSign has no caller in the project");
    }

    @Override
    public LessonSignReportDto getLessonSignReport(Long orgId, Long userId) {
        throw new UnsupportedOperationException("OrgLessonSignService.getLessonSignReport has no caller in the project");
    }

    /**
     * Per course: the share (percent, 2 decimals) of its students' places in lessons already begun
     * that were signed in (SIGNED). Courses without such lessons are left out.
     */
    @Override
    public Map<Long, Double> getAttendanceRateOfCourses(Long orgId, Collection<Long> courseIds) {
        // Each course that has at least one begun lesson gets an entry, so an absent key means no
        // begun lesson rather than a rate of 0.
        Map<Long, Double> result = new HashMap<>();
        if (CollectionUtils.isEmpty(courseIds)) {
            return result;
        }
        List<OrgStudentLesson> studentLessons = orgStudentLessonDao.queryByCondition(ImmutableMap.<String, Object>of(
                "orgId", orgId, "courseId", courseIds, "delStatus", DeleteStatus.NORMAL.getValue()), null,
                "courseId", "lessonId", "userId");
        // true groups the places by course id.
        return rates(studentLessons, true);
    }

    /**
     * Per student (OrgStudent id): the share (percent, 2 decimals) of the lessons already begun that
     * the student was put into and signed in (SIGNED). Lessons the student was never added to don't
     * count, so a student who just joined a course is not rated by its earlier lessons. Students
     * without such lessons are left out.
     */
    @Override
    public Map<Long, Double> getAttendanceRateOfStudents(Long orgId, Collection<Long> studentIds) {
        Map<Long, Double> result = new HashMap<>();
        if (CollectionUtils.isEmpty(studentIds)) {
            return result;
        }
        Map<Long, Long> userToStudent = new HashMap<>();
        for (OrgStudent student : orgStudentDao.getByIds(studentIds, "id", "orgId", "userId")) {
            // Students of other orgs and students without a user id are dropped. If two student
            // ids share a user, the later one wins the mapping.
            if (orgId.equals(student.getOrgId()) && student.getUserId() != null) {
                userToStudent.put(student.getUserId(), student.getId());
            }
        }
        if (userToStudent.isEmpty()) {
            return result;
        }
        List<OrgStudentLesson> studentLessons = orgStudentLessonDao.queryByCondition(ImmutableMap.<String, Object>of(
                "orgId", orgId, "userId", userToStudent.keySet(), "delStatus", DeleteStatus.NORMAL.getValue()), null,
                "courseId", "lessonId", "userId");
        // rates keys by user id here, and each key is mapped back to the OrgStudent id the caller
        // passed.
        for (Map.Entry<Long, Double> e : rates(studentLessons, false).entrySet()) {
            result.put(userToStudent.get(e.getKey()), e.getValue());
        }
        return result;
    }

    @Override
    public Map<String, Map<String, SignStatusRemarkDto>> getLessonStudentSignReport(Long orgId,
            Collection<Long> searchText, Map<Long, Long> userId, Long userIds) {
        throw new UnsupportedOperationException("OrgLessonSignService.getLessonStudentSignReport has no caller in the project");
    }

    /** The user ids of the lesson's students who have no sign status (UNSIGN or no sign row). */
    @Override
    public List<Long> getStudentBySignStatus(Long orgId, Long lessonId) {
        Set<Long> operated = new HashSet<>();
        // A null user filter loads the signs of all students of the lesson.
        for (OrgLessonSign sign : studentSigns(orgId, lessonId, null)) {
            if (SignStatus.OPERATED_STATUS.contains(sign.getStatus())) {
                operated.add(sign.getUserId());
            }
        }
        List<Long> result = new ArrayList<>();
        for (Long userId : orgStudentLessonDao.getUserIds(lessonId, orgId)) {
            // The result.contains check drops user ids that the DAO returns more than once, while
            // keeping the DAO's order.
            if (!operated.contains(userId) && !result.contains(userId)) {
                result.add(userId);
            }
        }
        return result;
    }

    /**
     * Sends the sign notice of one student: an SMS (SIGN_NOTIFY_*) and the COURSE_SIGNIN_TO_STU
     * WeChat template message with the student's class schedule link. A failure is only logged.
     */
    @Override
    public void signSendMsg(OrgInfo orgInfo, OrgStudent student, Teacher teacher, OrgClassLesson classLesson,
            OrgCourse course, OrgLessonSign userSign) {
        try {
            int status = userSign.getStatus();
            String studentName = StringUtils.defaultIfBlank(student.getNotEmptyName(), "-");
            String orgName = orgInfo.getShortName();
            String courseName = course == null ? null : course.getName();
            // The time shown in the message is the sign's update time, or the time of sending if
            // none is set.
            long signTime = (userSign.getUpdateTime() != null ? userSign.getUpdateTime() : new Date()).getTime();
            String smsContent = SmsContentHelper.createSignRecordSmsMsg(status, studentName, signTime, courseName, orgName);
            String url = ErpUtils.createClassSchedule(orgInfo.getOrgId().longValue(), student.getId());
            SignWechatTemplateMsg msg = SignWechatTemplateMsg.newInstance(studentName, orgName, status,
                    StringUtils.defaultIfBlank(courseName, "-"), classLesson.getStartTime().getTime(),
                    classLesson.getEndTime().getTime(), signTime,
                    teacher == null ? "-" : StringUtils.defaultIfBlank(teacher.getRealName(), "-"),
                    orgInfo.getExtension(), url);
            SendMsgRequest request = WechatTemplateMsgHelper.createSendMsgRequestToStu(orgInfo.getOrgId().longValue(),
                    student.getMobile(), student.getId(), student.getWeixin(), smsContent,
                    WechateTemplateMsgType.COURSE_SIGNIN_TO_STU, msg);
            // SIGNED maps to the present notice and LEAVE to the leave notice; every other status
            // gets the not-present notice.
            request.setSmsCodeType(status == SignStatus.SIGNED.getCode() ? TxSmsCodeType.SIGN_NOTIFY_PRESENT
                    : status == SignStatus.LEAVE.getCode() ? TxSmsCodeType.SIGN_NOTIFY_LEAVE
                    : TxSmsCodeType.SIGN_NOTIFY_NOT_PRESENT);
            commonMsgService.sendMsg(request);
        } catch (Exception e) {
            log.warn("sign message of sign {} not sent", userSign, e);
        }
    }

    @Override
    public SigninFailedDto signWithRemark(Long userId, SignWithRemarkRequest request, Integer source, Boolean sendSmsApp) {
        throw new UnsupportedOperationException("OrgLessonSignService.signWithRemark has no caller in the project");
    }

    /** For each lesson (key: its id as text) with a student sign status, one such sign. */
    @Override
    public Map<String, OrgLessonSign> getLessonSignStatus(Collection<Long> lessonIds) {
        Map<String, OrgLessonSign> result = new HashMap<>();
        if (CollectionUtils.isEmpty(lessonIds)) {
            return result;
        }
        for (OrgLessonSign sign : orgLessonSignDao.queryByCondition(ImmutableMap.<String, Object>of("lessonId", lessonIds,
                "userRole", UserRole.STUDENT.getRole(), "status", SignStatus.OPERATED_STATUS), null,
                "id", "lessonId", "userId", "status")) {
            // Only the first row the DAO returns for a lesson is kept. The key is the lesson id as
            // a string, for example "42".
            result.putIfAbsent(String.valueOf(sign.getLessonId()), sign);
        }
        return result;
    }

    /**
     * The caller's transaction covers all writes here. Any exception below therefore undoes the
     * sign rows of every lesson handled so far.
     */
    private void sign(Long orgId, Long cascadeId, Collection<Long> lessonIds, Map<Long, Integer> userStatus, int source) {
        if (CollectionUtils.isEmpty(lessonIds) || userStatus == null || userStatus.isEmpty()) {
            return;
        }
        // Every status is checked before anything is written, so one unknown code rejects the
        // whole batch.
        for (Integer status : userStatus.values()) {
            if (SignStatus.getSignStatusByCode(status) == null) {
                throw new IllegalArgumentException("illegal sign status " + status);
            }
        }
        Date now = new Date();
        List<OrgLessonSign> notified = new ArrayList<>();
        for (Long lessonId : lessonIds) {
            OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
            // A missing lesson, a lesson of another org or a deleted lesson rejects the whole call
            // rather than being skipped.
            if (lesson == null || !orgId.equals(lesson.getOrgId())
                    || Integer.valueOf(DeleteStatus.DELETED.getValue()).equals(lesson.getDelStatus())) {
                throw new IllegalArgumentException("lesson " + lessonId + " is not a lesson of org " + orgId);
            }
            Map<Long, OrgLessonSign> signs = new HashMap<>();
            // Only the signs of the users being signed are loaded, keyed by user so each user
            // matches its existing row.
            for (OrgLessonSign sign : studentSigns(orgId, lessonId, userStatus.keySet())) {
                signs.put(sign.getUserId(), sign);
            }
            for (Map.Entry<Long, Integer> e : userStatus.entrySet()) {
                OrgLessonSign sign = signs.get(e.getKey());
                // A sign counts as changed when it is new or its stored status differs. Re-sending
                // the same status updates source, cascade and time but does not notify.
                boolean changed = sign == null || !e.getValue().equals(sign.getStatus());
                if (sign == null) {
                    sign = new OrgLessonSign();
                    sign.setOrgId(orgId);
                    sign.setCourseId(lesson.getCourseId());
                    sign.setLessonId(lessonId);
                    sign.setUserId(e.getKey());
                    sign.setUserRole(UserRole.STUDENT.getRole());
                    // New rows start with teacher 0 and not sent to the student; these columns are
                    // only set on insert.
                    sign.setTeacherId(0);
                    sign.setSendToStu(0);
                    sign.setCreateTime(now);
                }
                sign.setStatus(e.getValue());
                sign.setSource(source);
                sign.setCascadeId(cascadeId);
                sign.setUpdateTime(now);
                // Only a changed status that is one of the operated statuses gets a new UUID and a
                // message. For example, moving a sign back to a status outside OPERATED_STATUS
                // notifies nobody.
                boolean notify = changed && SignStatus.OPERATED_STATUS.contains(e.getValue());
                if (notify) {
                    sign.setRandomUUID(UUID.randomUUID().toString());
                }
                if (sign.getId() == null) {
                    orgLessonSignDao.save(sign);
                } else {
                    // Only these columns are written. randomUUID is written as the object holds
                    // it, so an unchanged sign keeps the UUID it was loaded with.
                    orgLessonSignDao.update(sign, "status", "source", "cascadeId", "randomUUID", "updateTime");
                }
                if (notify) {
                    notified.add(sign);
                }
            }
        }
        // The log is written for every lesson and user in the call, including signs whose status
        // did not change.
        changeLogService.addFastSignLog(orgId, lessonIds, userStatus);
        for (OrgLessonSign sign : notified) {
            // The key is written before the model is queued, so it already holds this sign's UUID
            // when the job checks it. A later change of the same student and lesson overwrites the
            // key within the 24 hours.
            redisTemplate.opsForValue().set(RedisKeyEnums.ERP.SIGINMSG_PREFIX.getRedisKey() + SigninMsgAsynModel.key(sign),
                    sign.getRandomUUID(), SIGN_MSG_KEY_HOURS, TimeUnit.HOURS);
            SigninMsgAsynModel.put(sign);
        }
    }

    private List<OrgLessonSign> studentSigns(Long orgId, Long lessonId, Collection<Long> userIds) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        condition.put("lessonId", lessonId);
        condition.put("userRole", UserRole.STUDENT.getRole());
        // A null userIds means no user filter, while an empty collection is passed on as a
        // condition.
        if (userIds != null) {
            condition.put("userId", userIds);
        }
        return orgLessonSignDao.queryByCondition(condition, null);
    }

    /**
     * Signed share of the student places in begun lessons, per course (byCourse) or per user: 2 of
     * 3 places signed gives 66.67.
     */
    private Map<Long, Double> rates(List<OrgStudentLesson> studentLessons, boolean byCourse) {
        // Both rates methods share this computation. Places are (lesson, user) pairs, and begun
        // lessons are those not deleted whose start time is now or earlier. Signed places are
        // looked up with one query over all begun lessons.
        Map<Long, Double> result = new HashMap<>();
        Set<Long> lessonIds = new HashSet<>();
        for (OrgStudentLesson studentLesson : studentLessons) {
            lessonIds.add(studentLesson.getLessonId());
        }
        if (lessonIds.isEmpty()) {
            return result;
        }
        Date now = new Date();
        Set<Long> begun = new HashSet<>();
        for (OrgClassLesson lesson : orgClassLessonDao.getByIds(lessonIds)) {
            if (lesson.getStartTime() != null && !lesson.getStartTime().after(now)
                    && !Integer.valueOf(DeleteStatus.DELETED.getValue()).equals(lesson.getDelStatus())) {
                begun.add(lesson.getId());
            }
        }
        if (begun.isEmpty()) {
            return result;
        }
        Set<String> signed = new HashSet<>();
        for (OrgLessonSign sign : orgLessonSignDao.queryByCondition(ImmutableMap.<String, Object>of("lessonId", begun,
                "userRole", UserRole.STUDENT.getRole(), "status", SignStatus.SIGNED.getCode()), null, "lessonId", "userId")) {
            signed.add(sign.getLessonId() + "|" + sign.getUserId());
        }
        Map<Long, int[]> counts = new HashMap<>();
        Set<String> seen = new HashSet<>();
        for (OrgStudentLesson studentLesson : studentLessons) {
            String key = studentLesson.getLessonId() + "|" + studentLesson.getUserId();
            // Places in lessons that have not begun are skipped, and a second row of the same
            // student in the same lesson is counted once. count[0] counts places and count[1]
            // counts signed places.
            if (!begun.contains(studentLesson.getLessonId()) || !seen.add(key)) {
                continue;
            }
            int[] count = counts.computeIfAbsent(byCourse ? studentLesson.getCourseId() : studentLesson.getUserId(),
                    k -> new int[2]);
            count[0]++;
            if (signed.contains(key)) {
                count[1]++;
            }
        }
        for (Map.Entry<Long, int[]> e : counts.entrySet()) {
            // Each entry has at least one place, so the divisor is never 0. For example, 1 signed
            // of 3 gives 100/3 rounded half up, which is 33.33.
            result.put(e.getKey(), new BigDecimal(e.getValue()[1] * 100).divide(new BigDecimal(e.getValue()[0]), 2,
                    RoundingMode.HALF_UP).doubleValue());
        }
        return result;
    }
}
