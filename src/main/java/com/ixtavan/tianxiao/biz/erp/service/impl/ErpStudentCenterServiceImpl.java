/*
 * Builds the data behind a student's self-service center for one organization: the course list,
 * the student profile with counts and module entry tokens, the lessons of one course, a lesson's
 * teacher comment, a lesson's details, a forced-quit marker and a login link. The read methods
 * combine the organization's logo and short name from OrgBaseService with results from course,
 * comment, teacher and student services. getCourseList and getCourseLesson both call the private
 * buildKexiaoString, which reads the organization's TXCommonRule and the student's class
 * statistics to format a total/finished/remaining summary, or returns an empty string. Student IDs
 * are turned into user IDs through OrgStudentDao before the comment, SMS-view and kexiao lookups,
 * which take the user ID. quitStudentCenter only records a per-token marker in Redis.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StudentCenterCourseListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StudentCenterInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StuentCenterCourseLessonDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.biz.erp.service.ErpStudentCenterService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.ClassOrderCompleteStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dto.smstoken.StudentSmsTokenDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentService;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.api.RedisDefaultService;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.course.dto.response.ClassLessonInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseListService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.course.service.SmsService;
import com.ixtavan.tianxiao.sal.organization.constant.ClientType;
import com.ixtavan.tianxiao.sal.organization.constant.DoorgodUserRole;
import com.ixtavan.tianxiao.sal.organization.dto.AuthToken;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgBaseInfoModel;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgBaseService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.StringUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Has no mutable fields besides the injected collaborators, so the single Spring instance can be
 * shared by concurrent requests.
 */
@Service
public class ErpStudentCenterServiceImpl implements ErpStudentCenterService {

    private static final Logger log = LoggerFactory.getLogger(ErpStudentCenterServiceImpl.class);

    @Resource
    private CourseLessonService courseLessonService;
    @Resource
    private OrgCourseService orgCourseService;
    @Resource
    private OrgCourseListService orgCourseListService;
    @Resource
    private CourseStudentService orgCourseStudentService;
    @Resource
    private OrgBaseService orgBaseService;
    @Resource
    private LessonCommentService lessonCommentService;
    @Resource
    private CourseTeacherService courseTeacherService;
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private SmsService smsService;
    @Resource
    private TXAccountService txAccountService;
    @Autowired
    private KexiaoApiService kexiaoApiService;
    @Autowired
    private RedisDefaultService redisDefaultService;
    @Autowired
    private TXCommonRuleService txCommonRuleService;
    @Autowired
    private OrgInfoService orgInfoService;
    @Autowired
    private AuthorizationInfoDao authorizationInfoDao;

    /**
     * 学生课程列表
     */
    @Override
    @Transactional(readOnly = true)
    public StudentCenterCourseListDto getCourseList(Long orgId, Long studentId, PageDto pageDto) {
        log.info("orgId={},studentId={},page={}", orgId, studentId, pageDto);
        OrgBaseInfoModel orgBaseInfoModel = orgBaseService.getOrgBaseInfoModel(orgId);
        StudentCenterCourseListDto dto = new StudentCenterCourseListDto();
        dto.setLogo(orgBaseInfoModel.getLogo());
        dto.setOrgName(orgBaseInfoModel.getShortName());

        // The student row is loaded only for its user ID, which the kexiao statistics lookup
        // needs; an unknown studentId raises PARAM_ERROR after the course page has already been
        // read.
        List<CourseListReponseDto> list = orgCourseListService.getCourseList(orgId, studentId, pageDto);
        OrgStudent orgstudent = orgStudentDao.getById(studentId, new String[0]);
        if (orgstudent == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生不存在");
        }
        // Each course's summary comes from buildKexiaoString and is an empty string when the org
        // hides remaining kexiao or the class order is neither completed nor refunded, so every
        // course is still added with a string.
        for (CourseListReponseDto courseDto : list) {
            dto.addCourseListReponseDto(courseDto, buildKexiaoString(orgId, orgstudent.getUserId(), courseDto.getOrgCourseId()));
        }
        //剩余课消显示规则
        TXCommonRule txCommonRule = txCommonRuleService.getByOrgId(orgId.intValue());
        // The rule is read again here so the client receives the display setting itself; with no
        // rule row, leftKexiaoRule stays unset, while buildKexiaoString treats a missing rule as
        // showing the summary.
        if (txCommonRule != null) {
            dto.setLeftKexiaoRule(txCommonRule.getLeftKexiaoRule());

        }
        return dto;
    }

    /**
     * 学生信息,包括学生姓名、学生头像、今日有课数、课程数、评价数
     */
    @Override
    @Transactional(readOnly = true)
    public StudentCenterInfoDto getInfo(@NonNull Long orgId, @NonNull Long studentId) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (studentId == null) {
            throw new NullPointerException("studentId");
        }
        // Both maps are read by fixed string keys; any key the service leaves out becomes a null
        // field on the DTO rather than an error.
        Map<String, String> map = orgCourseStudentService.getStudentNameAndAvatar(orgId, studentId);
        Map<String, Integer> courseLessonInfoMap = orgCourseStudentService.getStudentCourseLessonInfo(orgId, studentId);
        StudentCenterInfoDto studentCenterInfoDto = new StudentCenterInfoDto();
        studentCenterInfoDto.setAvatarUrl(map.get("avatarUrl"));
        studentCenterInfoDto.setName(map.get("name"));
        studentCenterInfoDto.setLessonToday(courseLessonInfoMap.get("lessonToday"));
        studentCenterInfoDto.setCourseCount(courseLessonInfoMap.get("courseCount"));
        studentCenterInfoDto.setCommentCount(courseLessonInfoMap.get("commentCount"));
        //处理跟组织中心相关的数据
        TXAccount superAccount = txAccountService.getTXAccountByOrgId(orgId.intValue());
        OrgInfo orgInfo = orgInfoService.getOrgInfoByOrgId(orgId.intValue());
        if (orgInfo != null) {
            List<String> accountModuleAuth = null;
            // accountModuleAuth stays null when there is no super account or its moduleAuth is
            // empty, and CollectionUtils.isNotEmpty treats null as empty, so all four checks below
            // then fail.
            if (superAccount != null && !StringUtils.isEmpty(superAccount.getModuleAuth())) {
                accountModuleAuth = BaseUtils.strToList(superAccount.getModuleAuth(), ",");
            }
            // Each center is gated on its own by the string form of its code: a moduleAuth holding
            // only the HW and GRADE codes sets hwCenter and gradeCenter and leaves examCenter and
            // pointsCenter unset. All tokens carry the same org, student name and STUDENT role and
            // differ only in ClientType.
            if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.HW.getCode()))) {
                studentCenterInfoDto.setHwCenter(AuthToken.assignMentStudentToken(orgId, orgInfo.getShortName(), studentId, map.get("name"), DoorgodUserRole.STUDENT.getRole(), ClientType.HW));
            }
            if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.EXAM.getCode()))) {
                studentCenterInfoDto.setExamCenter(AuthToken.assignMentStudentToken(orgId, orgInfo.getShortName(), studentId, map.get("name"), DoorgodUserRole.STUDENT.getRole(), ClientType.EXAM));
            }
            if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.GRADE.getCode()))) {
                studentCenterInfoDto.setGradeCenter(AuthToken.assignMentStudentToken(orgId, orgInfo.getShortName(), studentId, map.get("name"), DoorgodUserRole.STUDENT.getRole(), ClientType.GRADE));
            }
            if (CollectionUtils.isNotEmpty(accountModuleAuth) && accountModuleAuth.contains(String.valueOf(ClientType.POINTS.getCode()))) {
                studentCenterInfoDto.setPointsCenter(AuthToken.assignMentStudentToken(orgId, orgInfo.getShortName(), studentId, map.get("name"), DoorgodUserRole.STUDENT.getRole(), ClientType.POINTS));
            }
        }

        return studentCenterInfoDto;
    }

    /**
     * 学生某课程下课次列表，需要课次序号、上课时间、是否有教师评价以及课次状态。
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public StuentCenterCourseLessonDto getCourseLesson(Long orgId, Long courseId, Long studentId) {
        // Unlike getCourseList, a missing student fails through Preconditions with
        // IllegalArgumentException, and a user ID of zero or below counts as missing. The
        // transaction is not read-only because smsService.viewSms records that the student has
        // viewed the course.
        Long userId = orgStudentDao.getUserId(studentId);
        Preconditions.checkArgument(userId != null && userId > 0, "student not exist!");
        OrgBaseInfoModel orgBaseInfoModel = orgBaseService.getOrgBaseInfoModel(orgId);
        StuentCenterCourseLessonDto dto = new StuentCenterCourseLessonDto();
        dto.setLogo(orgBaseInfoModel.getLogo());
        dto.setOrgName(orgBaseInfoModel.getShortName());
        dto.setExtension(orgBaseInfoModel.getExtension());

        // 第一次查看课程列表，设置课程的查看状态
        smsService.viewSms(orgId, courseId, userId, UserRole.STUDENT.getRole());

        // Lessons are requested for this student in this course with sign status, room, teacher
        // and course names filled in, since the per-lesson DTO below copies all of them.
        ListLessonsRequestDto params = new ListLessonsRequestDto();
        params.setCourseId(courseId);
        params.setStudentId(studentId);
        params.setNeedStudentSignStatus(true);
        params.setNeedRoomName(true);
        params.setNeedTeacherName(true);
        params.setNeedcourseName(true);

        // The kexiao summary depends only on the org, user and course IDs, not on the lesson list
        // fetched next.
        dto.setKexiaoStr(buildKexiaoString(orgId, userId, courseId));

        ListLessonResponseDto listResponse = courseLessonService.listLessons(orgId, params, false);

        // lessonCount is the size of the whole returned list, counting every lesson the query
        // returned whatever its status.
        dto.setLessonCount(listResponse.getList().size());

        // Lesson IDs are gathered first so comment presence is fetched in one batch call instead
        // of once per lesson.
        List<Long> lessonIds = Lists.newArrayList();
        for (LessonResponseDto respDto : listResponse.getList()) {
            lessonIds.add(respDto.getLessonId());
        }
        Map<Long, Boolean> commentMap = lessonCommentService.getStudentLessonCommentMap(userId, lessonIds);

        // Lessons are appended, in the order the lesson service returned them, to the list the DTO
        // already holds.
        if (listResponse != null && !CollectionUtils.isEmpty(listResponse.getList())) {
            log.debug("respose list = {}", listResponse.getList());
            for (LessonResponseDto respDto : listResponse.getList()) {
                ClassLessonInfoDto classLessonInfoDto = new ClassLessonInfoDto();
                classLessonInfoDto.setLessonId(respDto.getLessonId());
                classLessonInfoDto.setIndex(respDto.getIndex());
                classLessonInfoDto.setStartTime(respDto.getLessonStartTime());
                classLessonInfoDto.setEndTime(respDto.getLessonEndTime());
                // A lesson missing from the comment map gets null here rather than false.
                classLessonInfoDto.setHasComment(commentMap.get(respDto.getLessonId()));
                classLessonInfoDto.setSignStatus(respDto.getSignStatus());
                classLessonInfoDto.setSignStatusStr(respDto.getSignStatusStr());
                classLessonInfoDto.setTeacherName(respDto.getTeacherName());
                classLessonInfoDto.setIsOver(respDto.getIsOver());
                classLessonInfoDto.setCourseName(respDto.getCourseName());
                classLessonInfoDto.setRoomName(respDto.getRoomName());
                classLessonInfoDto.setLessonName(respDto.getLessonName());
                dto.getLessons().add(classLessonInfoDto);
            }
        }
        //课程信息
        CourseListReponseDto courseListReponseDto = orgCourseService.getOrgBasicCourseInfo(orgId, courseId);
        // Course name and cover URL are set only when the basic course info exists; otherwise they
        // stay unset while the lessons are still returned.
        if (courseListReponseDto != null) {
            dto.setCourseName(courseListReponseDto.getCourseName());
            dto.setCourseUrl(courseListReponseDto.getCoverUrl());
        }

        log.debug("dto = {}", dto);

        return dto;
    }

    /**
     * 学生评价详情
     */
    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> buildStudentCommentDetail(Long orgId, Long lessonId, Long studentId, Integer userRole) {
        Long userId = orgStudentDao.getUserId(studentId);
        // Only a null user ID is rejected here, so unlike getCourseLesson a zero user ID is passed
        // on to the comment lookup.
        Preconditions.checkArgument(userId != null, "student not exists!");
        // A null role falls back to STUDENT, so callers that omit it get the student's view of the
        // comment.
        if (userRole == null) {
            userRole = UserRole.STUDENT.getRole();
        }

        CommentInfoDto commentInfoDto = lessonCommentService.getCommentDetail(lessonId, userId, orgId, userRole);

        log.debug("commentInfoDto = {}", commentInfoDto);

        Map<String, Object> map = Maps.newHashMap();
        OrgBaseInfoModel orgBaseInfoModel = orgBaseService.getOrgBaseInfoModel(orgId);
        map.put("orgName", orgBaseInfoModel.getShortName());
        map.put("logo", orgBaseInfoModel.getLogo());
        map.put("courseName", commentInfoDto.getCourseName());
        // Only the first teacher linked to the lesson is shown; if the list is empty or the
        // teacher lookup returns null, the teacherName and avatarUrl keys are absent from the map
        // rather than mapped to null.
        List<Long> teacherIds = orgTeacherLessonDao.getUserIds(lessonId, orgId);
        TeacherResponseDto teacherResponseDto = null;
        //课次老师可能被删除，补充兼容
        if (CollectionUtils.isNotEmpty(teacherIds)) {
            teacherResponseDto = courseTeacherService.getTeacher(teacherIds.get(0), orgId);
            if (teacherResponseDto != null) {
                map.put("teacherName", teacherResponseDto.getTeacherName());
                map.put("avatarUrl", teacherResponseDto.getAvatar());
            }
        }
        map.put("index", commentInfoDto.getIndex());
        map.put("startTime", commentInfoDto.getStartTime());
        map.put("endTime", commentInfoDto.getEndTime());
        map.put("score", commentInfoDto.getScore());
        // Text fields fall back to an empty string when null so the client always gets a string;
        // index, times and score are passed through as they are and may be null.
        map.put("content", commentInfoDto.getContent() == null ? "" : commentInfoDto.getContent());
        map.put("urls", commentInfoDto.getUrls() == null ? "" : commentInfoDto.getUrls());
        map.put("customFastComment", null == commentInfoDto.getCustomFastComment() ? "" : commentInfoDto.getCustomFastComment());
        return map;
    }

    /**
     * 组装课次详情
     */
    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> buildLessonInfo(Long orgId, Long lessonId, Long studentId) {
        // The map from orgCourseService is extended in place; the org keys are put after it is
        // built, so they replace any same-named entries it already had.
        Map<String, Object> map = orgCourseService.buildLessonInfo(orgId, lessonId, studentId);
        OrgBaseInfoModel orgBaseInfoModel = orgBaseService.getOrgBaseInfoModel(orgId);
        map.put("orgName", orgBaseInfoModel.getShortName());
        map.put("logo", orgBaseInfoModel.getLogo());
        map.put("extension", orgBaseInfoModel.getExtension());
        return map;
    }

    //处理强制退出
    @Override
    public void quitStudentCenter(String token) {
        // The key is the quit prefix followed by the raw token, so each token gets its own marker.
        String key = RedisKeyEnums.ERP.QUIT_STUDENT_CENTER_TOKEN + token;
        log.info("quit student center");
        // The marker is written only when absent, so repeated quits keep the first expiry instead
        // of extending it; only the marker's presence is checked here, not its value.
        if (redisDefaultService.get(key) == null) {
            log.info("quit student center, mark token as quit, {}", redisDefaultService);
            redisDefaultService.setWithExpire(key, "success".getBytes(), 1440L);
        }
    }

    @Override
    public String getStudentCenterLoginUrl(String smsToken) {
        // Returns an empty string when the SMS token does not parse to a token object or any step
        // throws; the exception is logged at warn and not rethrown.
        String url = "";
        try {
            StudentSmsTokenDto token = StudentSmsTokenDto.fromTokenStr(smsToken);
            if (token != null) {
                // The link uses the BASE web-auth scope and the WeChat app ID carried inside the
                // SMS token.
                url = WechatWebAuthLinkBuilder.studentCenter(WebAuthScope.BASE, token.getWechatAppId());
            }
        } catch (Exception e) {
            log.warn("get student center login url e={}", e);
        }
        return url;
    }

    private String buildKexiaoString(Long orgId, Long userId, Long courseId) {
        TXCommonRule txCommonRule = txCommonRuleService.getByOrgId(orgId.intValue());
        // A rule whose leftKexiaoRule is 0 hides the summary; when the org has no rule at all the
        // summary is still built.
        if (txCommonRule != null && txCommonRule.getLeftKexiaoRule() == 0) {
            return "";
        }
        KexiaoStatistics statistics = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, userId, courseId);
        // Only completed or refunded class orders get a summary; any other completion status
        // returns an empty string before the counts are filled.
        if (statistics.getCompleteStatus() != ClassOrderCompleteStatus.COMPLETED.getCode() && !statistics.isRefund()) {
            return "";//只有已完成、退费的显示课消
        }
        KexiaoStatisticsSuper orgCourseDto = new KexiaoStatisticsSuper();
        // fillKexiaoData is given the raw statistics to populate orgCourseDto, whose ForKexiao
        // getters supply the three numbers below.
        kexiaoApiService.fillKexiaoData(orgCourseDto, statistics);
        StringBuffer stringBuffer = new StringBuffer();//课程对象的课消信息
        // The unit word follows the charge unit: by-times courses use 次 and every other unit uses
        // 小时. Example: total 20, finished 8, left 12 on a by-times course gives 总20次/已上8次/剩余12次,
        // and with any other unit 总20小时/已上8小时/剩余12小时.
        if (ChargeUnit.isByTimes(statistics.getChargeUnit())) {
            stringBuffer.append("总").append(orgCourseDto.getTotalClassTimesForKexiao()).append("次/");
            stringBuffer.append("已上").append(orgCourseDto.getFinishClassTimesForKexiao()).append("次/");
            stringBuffer.append("剩余").append(orgCourseDto.getLeftClassTimesForKexiao()).append("次");
        } else {
            stringBuffer.append("总").append(orgCourseDto.getTotalClassTimesForKexiao()).append("小时/");
            stringBuffer.append("已上").append(orgCourseDto.getFinishClassTimesForKexiao()).append("小时/");
            stringBuffer.append("剩余").append(orgCourseDto.getLeftClassTimesForKexiao()).append("小时");
        }
        return stringBuffer.toString();
    }
}
