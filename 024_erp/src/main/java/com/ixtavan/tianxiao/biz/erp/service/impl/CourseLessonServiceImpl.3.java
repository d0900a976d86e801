package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.constant.CourseSignStatus;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonTimeTableResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.StudentCenterLessonDetailDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.comment.constant.CommentStatus;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dto.smstoken.StudentSmsTokenDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.PermissionType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentService;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentsChooseListDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CourseLessonServiceImpl implements CourseLessonService {

    private static final Logger log = LoggerFactory.getLogger(CourseLessonServiceImpl.class);

    @Resource
    private OrgClassLessonDao orgClassLessonDao;

    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;

    @Resource
    private OrgLessonSignDao orgLessonSignDao;

    @Resource
    private OrgCourseDao orgCourseDao;

    @Resource
    private OrgClassRoomDao orgClassRoomDao;
    @Resource
    private CourseStudentService courseStudentService;
    @Resource
    private CourseTeacherService courseTeacherService;

    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;

    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

    @Autowired
    private TxAccountPermissionService permissionService;

    @Autowired
    private OrgCourseTeacherDao courseTeacherDao;

    @Autowired
    private OrgTeacherService teacherService;

    @Autowired
    private LessonCommentService lessonCommentService;


    /**
     * 组织课程表数据
     */
    private LessonTimeTableResponseDto buildTimeTableDto(OrgClassLesson lesson, OrgCourse course, OrgClassRoom classRoom, Long teacherId, String teacherName) {
        LessonTimeTableResponseDto dto = new LessonTimeTableResponseDto();
        dto.setCourseId(lesson.getCourseId());
        if (course != null) {
            dto.setCourseColor(course.getColor());
            dto.setCourseName(course.getName());
        }
        dto.setCreateTime(lesson.getCreateTime());
        dto.setEndTime(lesson.getEndTime());
        dto.setLessonId(lesson.getId());
        dto.setIndex(lesson.getNumber());
        dto.setRoomId(lesson.getRoomId());

        // A deleted room gets no name, but its roomId is still copied above.
        if (classRoom != null && !(classRoom.getRecycleStatus() == DeleteStatus.DELETED.getValue())) {
            dto.setRoomName(classRoom.getRoomName());
        }
        if (course != null) {
            dto.setCourseType(course.getCourseType());
        }
        dto.setLessonName(lesson.getName());
        dto.setStartTime(lesson.getStartTime());
        dto.setUpdateTime(lesson.getUpdateTime());

        dto.setTeacherId(teacherId);
        // A missing teacher name becomes an empty string so clients never see null; the teacher id
        // may still be null.
        dto.setTeacherName(teacherName == null ? StringUtils.EMPTY : teacherName);
        return dto;
    }

    private ListLessonResponseDto buildListLessonResponseDto(List<OrgClassLesson> lessons,
                                                             Map<Long, OrgCourse> courseMap,
                                                             Map<Long, String> lessonIdTeacherNameMap,
                                                             Map<Long, OrgClassRoom> classRoomMap,
                                                             Map<Long, Integer> studentCountMap,
                                                             Map<Long, Integer> signStudentCountMap,
                                                             Map<Long, Integer> signedStudentCountMap,
                                                             Map<Long, Integer> commentCount,
                                                             Map<Long, Integer> lessonSignStatus) {
        ListLessonResponseDto result = new ListLessonResponseDto();
        if (CollectionUtils.isNotEmpty(lessons)) {
            Date now = new Date();
            for (OrgClassLesson lesson : lessons) {
                // The first and last start times are widened before the course lookup. A lesson
                // dropped for lacking a course still stretches this range.
                if (result.getFirstLessonStartTime() == null || result.getFirstLessonStartTime().after(lesson.getStartTime())) {
                    result.setFirstLessonStartTime(lesson.getStartTime());
                }
                if (result.getLastLessonStartTime() == null || result.getLastLessonStartTime().before(lesson.getStartTime())) {
                    result.setLastLessonStartTime(lesson.getStartTime());
                }
                LessonResponseDto dto = new LessonResponseDto();
                dto.setCourseId(lesson.getCourseId());
                dto.setIndex(lesson.getNumber());
                OrgCourse orgCourse = courseMap.get(lesson.getCourseId());
                // Lessons whose course is missing from courseMap are left out of the list
                // entirely.
                if (orgCourse == null) {
                    continue;
                }
                if (StringUtils.isNotBlank(orgCourse.getName())) {
                    dto.setCourseName(orgCourse.getName());
                }
                dto.setCourseType(orgCourse.getCourseType().intValue());
                OrgClassRoom classRoom = classRoomMap.get(lesson.getRoomId());
                dto.setRoomId(lesson.getRoomId());
                if (classRoom != null) {
                    dto.setRoomName(classRoom.getRoomName());
                }
                dto.setTeacherName(lessonIdTeacherNameMap.get(lesson.getId()));
                dto.setLessonEndTime(lesson.getEndTime());
                dto.setLessonId(lesson.getId());
                dto.setLessonStartTime(lesson.getStartTime());
                dto.setLessonName(lesson.getName());
                //已签/总的学生
                CourseSignStatus signStatus = CourseSignStatus.HAS_NOT_STARTED;
                // Boundaries are strict. When now equals the end time, neither branch fires and
                // the status stays HAS_NOT_STARTED. When now equals the start time, it also stays
                // HAS_NOT_STARTED.
                if (now.after(lesson.getEndTime())) {
                    signStatus = CourseSignStatus.NO_SIGN;
                    dto.setIsOver(1);
                }
                if (now.after(lesson.getStartTime()) && now.before(lesson.getEndTime())) {
                    signStatus = CourseSignStatus.SIGNING;
                }
                Integer signCount = signStudentCountMap.get(lesson.getId());
                Integer inClassCount = signedStudentCountMap.get(lesson.getId());
                // A per-lesson student sign code, when the map has one that resolves, takes
                // precedence. In that case the course-level sign status is never set on the dto,
                // so clients read one or the other.
                SignStatus stuSignStatus = SignStatus.getSignStatusByCode((lessonSignStatus.get(lesson.getId())));
                if (stuSignStatus != null) {
                    log.debug("lessonId:{},lessonSignStatus:{},status:{}", lesson.getId(), lessonSignStatus, stuSignStatus);
                    dto.setSignStatusEnum(stuSignStatus);
                } else {
                    // Any sign record turns the time-based status into SIGNED, even for a lesson
                    // still running or not yet started.
                    if (signCount != null && signCount > 0) {
                        signStatus = CourseSignStatus.SIGNED;
                    }
                    dto.setCourseSignStatusEnum(signStatus);
                }

                //计算评价状态
                Integer commentCnt = commentCount.get(lesson.getId());
                // One comment is enough for COMMENTED. Otherwise the status is derived from the
                // lesson's start and end times.
                if (null != commentCnt && commentCnt > 0) {
                    dto.setCommentEnum(CommentStatus.COMMENTED);
                } else {
                    dto.setCommentEnum(CommentStatus.getCommentStatusByTime(lesson.getStartTime(), lesson.getEndTime(), true));
                }
                Integer studentCount = studentCountMap.get(lesson.getId());
                // The counts are swapped by name. The signed-student count goes into signCount and
                // the sign-record count into totalSignCount. Missing entries become 0.
                dto.setSignCount(null == inClassCount ? 0 : inClassCount);
                dto.setTotalSignCount(null == signCount ? 0 : signCount);
                dto.setStudentCount(null == studentCount ? 0 : studentCount);
                result.getList().add(dto);
            }
        }
        return result;
    }

    /**
     * Returns an empty map without querying when no teacher ids are given. A lesson with several
     * of these teachers keeps whichever teacher comes last in the query result.
     */
    private Map<Long, Long> queryLessonIdByTeacherId(Long orgId, Collection<Long> teacherIds) {
        if (CollectionUtils.isEmpty(teacherIds)) return Collections.emptyMap();

        List<OrgTeacherLesson> teacherLessons = orgTeacherLessonDao.queryTeacherLessons(orgId, teacherIds, "lessonId", "teacherId");
        if (CollectionUtils.isNotEmpty(teacherLessons)) {
            Map<Long, Long> result = new HashMap<>();
            for (OrgTeacherLesson orgTeacherLesson : teacherLessons) {
                result.put(orgTeacherLesson.getLessonId(), orgTeacherLesson.getTeacherId());
            }
            return result;
        } else {
            return Collections.emptyMap();
        }

    }

    /**
     * 查询
     */
    @Override
    @Transactional(readOnly = true)
    public LessonTimeTableResponseDto lessonInfo(Long orgId, Long lessonId) {
        // Both ids must be positive; otherwise Preconditions throws IllegalArgumentException
        // before any query runs.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
        OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
        Date now = new Date();
        // A lesson from another org is rejected the same way as a missing one, so ids cannot be
        // probed across orgs.
        if (lesson != null && orgId.equals(lesson.getOrgId())) {
            LessonTimeTableResponseDto dto = new LessonTimeTableResponseDto();
            //课程类型
            OrgCourse course = orgCourseDao.getByCourseId(lesson.getCourseId(), "id", "name", "courseType", "color", "isFinish");
            // A lesson pointing at a missing course is treated as a system error, not a bad
            // parameter.
            if (course == null) {
                log.warn("can not found course by lesson:{}", lesson);
                throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "无法找到对应班级");
            }
            dto.setCourseColor(course.getColor());
            dto.setCourseId(course.getId());
            dto.setCourseType(course.getCourseType().intValue());
            dto.setCourseName(course.getName());
            dto.setCourseFinish(course.getIsFinish());
            dto.setCreateTime(lesson.getCreateTime());
            dto.setEndTime(lesson.getEndTime());
            dto.setIndex(lesson.getNumber());

            dto.setLessonId(lesson.getId());
            dto.setLessonName(lesson.getName());
            CourseSignStatus signStatus = CourseSignStatus.HAS_NOT_STARTED;
            // Unlike the list view, this is nested: after the start time it is NO_SIGN unless
            // still before the end. So at exactly the end time this gives NO_SIGN, and SIGNED is
            // never produced here.
            if (now.after(lesson.getStartTime())) {
                signStatus = CourseSignStatus.NO_SIGN;
                if (now.before(lesson.getEndTime())) {
                    signStatus = CourseSignStatus.SIGNING;
                }
            }
            dto.setRoomId(lesson.getRoomId());
            dto.setSignStatusEnum(signStatus);
            dto.setStartTime(lesson.getStartTime());
            dto.setUpdateTime(lesson.getUpdateTime());
            return dto;
        } else {
            log.warn("lesson id:{} is illegal,query lesson:{}", lessonId, lesson);
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节ID不正确");
        }
    }

    @Override
    public StudentCenterLessonDetailDto lessonDetail(Long orgId, Long lessonId, String smsToken, boolean needStudentSign) {
        // Any failure, including a bad token, an illegal id or a lesson from another org, is only
        // logged, and the method returns null. Callers must handle null.
        try {
            StudentSmsTokenDto token = StudentSmsTokenDto.fromTokenStr(smsToken);
            LessonTimeTableResponseDto lessonTimeTableResponseDto = lessonDetail(orgId, lessonId, needStudentSign);
            StudentCenterLessonDetailDto dto = new StudentCenterLessonDetailDto();
            dto.setLessonId(lessonTimeTableResponseDto.getLessonId());
            dto.setLessonName(lessonTimeTableResponseDto.getLessonName());
            dto.setStartTime(lessonTimeTableResponseDto.getStartTime());
            dto.setEndTime(lessonTimeTableResponseDto.getEndTime());
            dto.setBeginTimeStr(lessonTimeTableResponseDto.getBeginTimeStr());
            dto.setEndTimeStr(lessonTimeTableResponseDto.getEndTimeStr());
            dto.setIndex(lessonTimeTableResponseDto.getIndex());
            dto.setTeacherId(lessonTimeTableResponseDto.getTeacherId());
            dto.setTeacherName(lessonTimeTableResponseDto.getTeacherName());
            dto.setRoomId(lessonTimeTableResponseDto.getRoomId());
            dto.setRoomName(lessonTimeTableResponseDto.getRoomName());
            dto.setSignRemark(lessonTimeTableResponseDto.getSignRemark());
            dto.setSignStatus(lessonTimeTableResponseDto.getSignStatus());
            dto.setSignStatusStr(lessonTimeTableResponseDto.getSignStatusStr());
            // Only the student named by the token gets avatar, name, comment and personal sign
            // data. If that student is not on the lesson, the lesson-level sign fields copied
            // above remain.
            for (OrgStudentsChooseListDto student : lessonTimeTableResponseDto.getStudents()) {
                if (student.getStudentId().longValue() != token.getStudentId().longValue()) {
                    continue;
                }
                dto.setStudentAvatarUrl(student.getAvatarUrl());
                dto.setStudentName(student.getName());
                Map<Long, Boolean> commentMap = lessonCommentService.getStudentLessonCommentMap(student.getUserId(), Lists.newArrayList(lessonId));
                dto.setHasComment(commentMap.get(lessonId));
                OrgLessonSign orgLessonSign = orgLessonSignDao.getStudentLessonSign(orgId, lessonTimeTableResponseDto.getCourseId(),
                        lessonTimeTableResponseDto.getLessonId(), student.getUserId(), UserRole.STUDENT.getRole());
                // The student's own sign record replaces the lesson-level remark and status;
                // without one, those are kept.
                if (orgLessonSign != null) {
                    dto.setSignRemark(orgLessonSign.getSignRemark());
                    dto.setSignStatus(orgLessonSign.getStatus());
                    dto.setSignStatusStr(SignStatus.getSignStatusByCode(orgLessonSign.getStatus()).getMessage());
                }
                break;
            }
            Date now = new Date();
            if (now.after(lessonTimeTableResponseDto.getEndTime())) {
                dto.setIsOver(1);
            }
            return dto;

        } catch (Exception e) {
            log.warn("lesson detail warn = {}", e);
        }
        return null;
    }

    @Override
    @Transactional(readOnly = true)
    public LessonTimeTableResponseDto lessonDetail(Long orgId, Long lessonId, boolean needStudentSign) {
        // Throws, as lessonInfo does, for illegal ids or a lesson outside the org.
        LessonTimeTableResponseDto dto = lessonInfo(orgId, lessonId);
        dto.setStudents(courseStudentService.getLessonStudent(orgId, lessonId, needStudentSign));
        // Counts only students whose status is exactly SIGNED; null and other codes are skipped.
        for(OrgStudentsChooseListDto student : dto.getStudents()){
            if(student.getSignStatus() != null && SignStatus.SIGNED.getCode() == student.getSignStatus()){
                dto.increaseSignStudent();
            }
        }
        List<TeacherResponseDto> teacherDtos = courseTeacherService.getLessonTeacher(orgId, lessonId);
        if (CollectionUtils.isNotEmpty(teacherDtos)) {
            // With several teachers, only the first returned one is shown.
            TeacherResponseDto teacherDto = teacherDtos.get(0);
            dto.setTeacherId(teacherDto.getTeacherId());
            dto.setTeacherName(teacherDto.getTeacherName());
        }

        if (dto.getRoomId() != null && dto.getRoomId() > 0) {
            OrgClassRoom classRoom = orgClassRoomDao.getById(dto.getRoomId(), "id", "roomName", "recycleStatus");
            log.debug("[lesson detail.classroom status]={}", classRoom.getRecycleStatus());
            // For a deleted room, the lesson is reloaded for its start time. The name is kept only
            // when DateUtil.compare(start, now) holds; otherwise both room id and name are
            // cleared.
            if (classRoom.getRecycleStatus() == DeleteStatus.NORMAL.getValue()) {
                dto.setRoomName(classRoom.getRoomName());
            } else {
                OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
                if (DateUtil.compare(lesson.getStartTime(), new Date())) {
                    dto.setRoomName(classRoom.getRoomName());
                } else {
                    dto.setRoomName(null);
                    dto.setRoomId(null);
                }
            }
        }
        dto.setEditable(hasPermission(orgId, dto.getCourseId(), lessonId, TXPermissionConst.IF_CLASS_ARRANGE).getType());
        dto.setSignable(hasPermission(orgId, dto.getCourseId(), lessonId, TXPermissionConst.IF_SIGNUP).getType());

        // Commenting rights mirror signing rights; there is no separate permission check.
        dto.setCommentable(dto.getSignable());
        /**
         * 一对一情况,看学生的完结状态
         */
        if (CourseTypeEnum.isOneToOne(dto.getCourseType())) {
            if (dto.getStudents() != null && dto.getStudents().size() > 0) {
                // Uses userId, not studentId, to look up the enrolment.
                boolean isFinish = isFinished(orgId, dto.getCourseId(), dto.getStudents().get(0).getUserId());
                dto.setCourseFinish(isFinish ? 1 : 0);

            }
        }
        return dto;
    }

    /**
     * A missing enrolment counts as finished; only status 0 means still in progress.
     */
    private boolean isFinished(Long orgId, Long courseId, Long userId) {
        OrgStudentCourse studentCourse = orgStudentCourseDao.getStudentCourse(orgId, courseId, userId);
        if (studentCourse == null || studentCourse.getStatus() != 0)
            return true;
        else
            return false;
    }

    /**
     * Decides edit or sign rights for the current cascade account. A request with no cascade id
     * (null or 0) is allowed outright. A cascade account without the app permission code is
     * forbidden. A non-staff account with the permission is allowed. A staff account must also be
     * a teacher of the lesson (for signing) or of the course (for other permissions), or be bound
     * to this course as a class course.
     */
    private PermissionType hasPermission(Long orgId, Long courseId, Long lessonId, TXPermissionConst permissionConst) {
        // The cascade id comes from the request context, so the result depends on who is calling,
        // not only on the arguments.
        Integer cascadeId = (TianxiaoMContext.getTXCascadeId());
        PermissionType type = PermissionType.FORBIDDEN;
        if (cascadeId != null && cascadeId > 0) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId);
            boolean hasPermission = permissionService.checkPermission(orgId, cascadeId, DeviceType.APP, permissionConst.getPCode());
            if (hasPermission) {
                List<Long> teacherIds = null;
                if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                    // Signing rights follow the teachers of this one lesson, while other
                    // permissions follow every teacher of the whole course.
                    if (permissionConst == TXPermissionConst.IF_SIGNUP)
                        teacherIds = orgClassLessonDao.listCourseLessonTeacherId(lessonId);//签到老师
                    else
                        teacherIds = courseTeacherDao.getTeacherIdsByCourseId(courseId);//获取到老师id
                    Long teacherId = teacherService.getUserIdByCascadeId(orgId, cascadeId);
                    if (teacherId != null && teacherIds.contains(teacherId)) {
                        return PermissionType.ALLOWED;
                    } else {
                        // Fallback for staff who do not teach here: the course must be among the
                        // class courses linked to this cascade account.
                        List<Long> tempIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
                        if (CollectionUtils.isEmpty(tempIds) || !tempIds.contains(courseId)) {
                            type = PermissionType.FORBIDDEN;
                        } else {
                            type = PermissionType.ALLOWED;
                        }
                    }
                } else {
                    // Account types other than staff get the permission without any teacher or
                    // course check.
                    type = PermissionType.ALLOWED;
                }
            } else {
                type = PermissionType.FORBIDDEN;
            }
        } else {
            type = PermissionType.ALLOWED;
        }

        return type;
    }

}
