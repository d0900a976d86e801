/*
 * Manages teacher and student comments on finished class lessons, backed by the lesson-comment DAO
 * and supporting lesson, course, student, teacher and storage DAOs. Read paths load comment rows,
 * resolve each row's comma-separated storage ids to file URLs in one batched lookup, and map rows
 * to CommentInfoDto, optionally enriched with lesson times, lesson number and course name.
 * addComment validates the lesson, the org and membership of both parties, replaces a prior
 * system-generated comment, saves the new row and, for teacher comments, may notify the student by
 * SMS or WeChat. addLessonDefaultComment is a paged batch job that fills in system comments for
 * students and teachers who left none, resuming from a stored sync timestamp.
 */
package com.ixtavan.tianxiao.sal.comment.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.comment.constant.CommentErrorCode;
import com.ixtavan.tianxiao.sal.comment.constant.CommentReqType;
import com.ixtavan.tianxiao.sal.comment.dto.AddCommentReponse;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.comment.dto.request.CommentAddRequestDto;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentService;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.AfterCourseCommentNotifyMsg;
import com.ixtavan.tianxiao.sal.common.utils.WechatTemplateMsgHelper;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ArithUtil;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;
import com.ixtavan.tianxiao.util.ShortUrlUtil;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LessonCommentServiceImpl implements LessonCommentService {
    private static final Logger log = LoggerFactory.getLogger(LessonCommentServiceImpl.class);

    private static String content = "%s,你好：%s点评了你在%s%s的表现，快去看看吧。";
    private static String url = "地址：%s";
    /**
     * Placeholder that getStringValue returns in place of blank text.
     */
    private static String defaultName = "-";
    private static String remark = "点击查看完整的评语内容";

    @Resource
    private OrgLessonCommentDao orgLessonCommentDao;
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Resource
    private OrgStorageDao orgStorageDao;
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private TeacherDao teacherDao;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;
    @Resource
    private Environment environment;
    /**
     * Optional injection, so the field stays null when the Spring context has no CommonMsgService
     * bean.
     */
    @Autowired(required = false)
    private CommonMsgService commonMsgService;
    @Resource
    private TXSaleClueRuleService tXSaleClueRuleService;

    /**
     * Gates the post-comment notification on the org's sale-clue rule. A null orgId or an org with
     * no rule yields false, and only an evaluateMsg value of 0 yields true.
     */
    private boolean checkOrgPermissionEvaluateMsg(Long orgId) {
        if (orgId == null) {
            return false;
        }
        TXSaleClueRule tXSaleClueRule = tXSaleClueRuleService.getByOrgId(orgId.intValue());
        if (tXSaleClueRule != null && tXSaleClueRule.getEvaluateMsg() == 0) {
            return true;
        }
        return false;
    }
    @Override
    @Transactional(readOnly = true)
    public List<CommentInfoDto> getLessonComments(Long lessonId,Long orgId, Integer userRole) {
        List<OrgLessonComment> comments = null;
        // The caller's role picks whose comments are loaded: STUDENT loads the comments students
        // wrote, and any other role loads the comments teachers wrote.
        if(userRole == UserRole.STUDENT.getRole()){
            //get students comments to one with teacher role
            log.info("get lesson student comments, lessonId={}, orgId={}",lessonId, orgId);
            comments = orgLessonCommentDao.getLessonStudentComments(lessonId,false);
        }else{
            //get teacher comments to one with student role
            log.info("get lesson teacher comments, lessonId={}, orgId={}",lessonId, orgId);
            comments = orgLessonCommentDao.getLessonTeacherComments(lessonId,false);
        }
        List<CommentInfoDto> responseDtos = Lists.newArrayList();
        // An empty or null result skips the storage lookup and returns an empty list rather than
        // null.
        if(CollectionUtils.isNotEmpty(comments)) {
            // One URL map is built for all comments, so storage rows are fetched in a single query
            // rather than once per comment.
            Map<Integer, String> urlMap = getUrlMap(comments);
            for (OrgLessonComment comment : comments) {
                CommentInfoDto dto = buildCommentInfoDto(comment, urlMap);
                responseDtos.add(dto);
            }
        }
        return responseDtos;
    }

    @Override
    @Transactional(readOnly = true)
    public List<CommentInfoDto> getStudentComments(Integer userRole, Long userId, Long orgId,Collection<Long> lessonIds, PageDto pageDto) {
        List<OrgLessonComment> comments = null;
        // Both branches call the same DAO method and differ only in the first boolean flag, true
        // for the student role and false otherwise. lessonIds and pageDto pass through unchanged.
        if(userRole == UserRole.STUDENT.getRole()){
            //get students comments to one with teacher role
            log.info("get student comments,  userId={},orgId={}",userId, orgId);
            comments = orgLessonCommentDao.getStudentComments(orgId, userId, userRole,true, false,lessonIds,pageDto);
        }else{
            //get teacher comments to one with student role
            log.info("get teacher comments of student, userId={}, orgId={}",userId, orgId);
            comments = orgLessonCommentDao.getStudentComments(orgId, userId, userRole,false, false,lessonIds,pageDto);
        }
        return buildCommentInfoDtos(comments);
    }

    /**
     * Shared converter for comment lists: it resolves attachment URLs for the whole list at once,
     * then maps each row in its original order. Empty or null input gives an empty list.
     */
    private List<CommentInfoDto> buildCommentInfoDtos(List<OrgLessonComment> comments) {
        List<CommentInfoDto> responseDtos = Lists.newArrayList();
        if(CollectionUtils.isNotEmpty(comments)) {
            Map<Integer, String> urlMap = getUrlMap(comments);
            for (OrgLessonComment comment : comments) {
                CommentInfoDto dto = buildCommentInfoDto(comment, urlMap);
                responseDtos.add(dto);
            }
        }
        return responseDtos;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AddCommentReponse addComment(CommentAddRequestDto dto, Long orgId, String studentCommentDetailUrl) {
        // A null score fails here with IllegalArgumentException, before any database access.
        // Content is capped at 2000 characters, and blank content is allowed.
        Preconditions.checkArgument(dto.getScore()!= null,  "score is not null!");
        if(StringUtils.isNotBlank(dto.getContent()) && dto.getContent().length() > 2000){
            throw new BussinessException(CommentErrorCode.CONTENT_TOO_LONG);
        }

        OrgClassLesson lesson = orgClassLessonDao.getById(dto.getLessonId());
        // A missing lesson and a lesson owned by another org both fail with the same message, so
        // callers cannot tell which case happened.
        Preconditions.checkArgument(lesson != null && orgId.equals(lesson.getOrgId()), "lesson not exist!");
        // Comments are accepted only once the lesson's end time has passed. A lesson ending one
        // minute from now is rejected with LESSON_NOT_END.
        if(lesson.getEndTime().after(new Date())) {
            throw new BussinessException(CommentErrorCode.LESSON_NOT_END);
        }

        OrgCourse course = orgCourseDao.getByCourseId(lesson.getCourseId());

        OrgTeacherLesson teacherLesson = orgTeacherLessonDao.getByLessonId(orgId, lesson.getId());
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
        // The teacher lookup may find nothing. The teacher name is then null and is used only in
        // the notification text.
        Teacher teacher = null;
        if (teacherLesson != null) {
            teacher = teacherDao.getByUserId(teacherLesson.getTeacherId());
        }

        OrgLessonComment orgLessonComment = new OrgLessonComment();
        orgLessonComment.setLessonId(dto.getLessonId());
        orgLessonComment.setCourseId(lesson.getCourseId());
        orgLessonComment.setUserRole(dto.getUserRole());
        orgLessonComment.setContent(dto.getContent());
        orgLessonComment.setCustomFastComment(dto.getCustomFastComment());
        orgLessonComment.setOrgId(orgId);
        orgLessonComment.setStorageIds(dto.getStorageIds());
        // Scores are stored as integers scaled by 100, so a score of 4.5 is saved as 450.
        // buildCommentInfoDto divides by 100 again when reading.
        orgLessonComment.setScore((int)(dto.getScore()*100));
        // The two roles read the DTO ids differently. For a student comment, fromId is an org
        // student record id that is converted to its user id, and toId is already the teacher's
        // user id. For a teacher comment, toId is the org student record id and fromId is the
        // teacher's user id.
        if(dto.getUserRole() == UserRole.STUDENT.getRole()){
            OrgStudent student = orgStudentDao.getById(dto.getFromId());
            // The student record must exist and belong to the same org. Otherwise the request is
            // treated as coming from someone outside the lesson.
            if(student == null || !orgId.equals(student.getOrgId())){
                throw new BussinessException(CommentErrorCode.NOT_IN_LESSON);
            }
            orgLessonComment.setFromId(student.getUserId());
            orgLessonComment.setToId(dto.getToId());
            // Both parties must be enrolled in this lesson: the student through the student-lesson
            // table and the teacher through the teacher-lesson table.
            if(!check(student.getUserId(), UserRole.STUDENT.getRole(),dto.getLessonId()) || !check(dto.getToId(), UserRole.TEACHER.getRole(), dto.getLessonId())){
                throw new BussinessException(CommentErrorCode.NOT_IN_LESSON);
            }
            // The lookup passes null for the fourth argument so that system and user comments both
            // count as an existing comment.
            OrgLessonComment oldCommont= orgLessonCommentDao.getLessonCommentDetail(dto.getLessonId(), student.getUserId(), UserRole.STUDENT.getRole(),null);
            if(oldCommont!=null){
                // A real comment already written by this student blocks a second one. A
                // system-generated default is deleted instead, so the user's own comment replaces
                // it in the same transaction.
                if(!oldCommont.getIsSystem()){
                    throw new BussinessException(CommentErrorCode.COMMENT_REPEAT);
                }else{
                    orgLessonCommentDao.delById(oldCommont.getId());
                }
            }
        }else if(dto.getUserRole() == UserRole.TEACHER.getRole()){
            OrgStudent student = orgStudentDao.getById(dto.getToId());
            if(student == null || !orgId.equals(student.getOrgId())){
                throw new BussinessException(CommentErrorCode.NOT_IN_LESSON);
            }
            orgLessonComment.setFromId(dto.getFromId());
            orgLessonComment.setToId(student.getUserId());
            if(!check(student.getUserId(), UserRole.STUDENT.getRole(),dto.getLessonId()) || !check(dto.getFromId(), UserRole.TEACHER.getRole(), dto.getLessonId())){
                throw new BussinessException(CommentErrorCode.NOT_IN_LESSON);
            }
            //check comment repeat for teacher and student
            OrgLessonComment oldCommont = orgLessonCommentDao.getLessonCommentDetail(dto.getLessonId(), student.getUserId(), UserRole.TEACHER.getRole(), null);
            if(oldCommont != null){
                if(!oldCommont.getIsSystem()){
                    throw new BussinessException(CommentErrorCode.COMMENT_REPEAT);
                }else{
                    orgLessonCommentDao.delById(oldCommont.getId());
                }
            }
    
            // Notification runs inside its own try block, so a failure in building or sending the
            // message is only logged and never stops the comment from being saved.
            try {
                if(this.checkOrgPermissionEvaluateMsg(orgId)) {
                    // The short detail URL may come back null when token or URL creation fails.
                    // The SMS and WeChat contents are then built with a null link.
                    String url = getStudentCommentDetailUrl(student.getId(), course.getId(), student.getOrgId(), lesson.getId(), studentCommentDetailUrl);
                    String teacherName = teacher == null ? null : teacher.getRealName();
                    String smsContent = SmsContentHelper.createCommentNotifySmsMsg(teacherName, lesson.getStartTime().getTime(), orgInfo.getShortName(), url);
                    AfterCourseCommentNotifyMsg msg = AfterCourseCommentNotifyMsg.newInstance(student.getName(), teacherName, course.getName(), lesson.getStartTime().getTime(), url);
                    SendMsgRequest createSendMsgRequestToStu = WechatTemplateMsgHelper.createSendMsgRequestToStu(orgId, student.getMobile(), student.getId(),
                            student.getWeixin(), smsContent, WechateTemplateMsgType.TEACHER_EVALUATION_TO_STU, msg);
                    // Marks the outgoing message with the comment-notify SMS code type, set after
                    // the helper has built the request.
                    createSendMsgRequestToStu.setSmsCodeType(TxSmsCodeType.COMMENT_NOTIFY);
                    commonMsgService.sendMsg(createSendMsgRequestToStu);
                }
            }catch (Exception e){
                log.error("error={}",e);
            }
        }else{
            // Any role other than STUDENT or TEACHER is rejected before anything is saved.
            throw new BussinessException(CommentErrorCode.USER_ROLE_ERRER);
        }
        // Any exception from save, such as a uniqueness violation from a concurrent duplicate, is
        // reported to the caller as COMMENT_REPEAT.
        try{
            orgLessonCommentDao.save(orgLessonComment);
        }catch (Exception e){
            throw new BussinessException(CommentErrorCode.COMMENT_REPEAT);
        }

        AddCommentReponse response = new AddCommentReponse();
        // The returned id is the one present on the entity after save.
        response.setCommentId(orgLessonComment.getId());
        return response;
    }

    /**
     * Builds a notification request by hand: the org is both sender id and sender role, the
     * student is the receiver, and SMS counting is turned off. It uses the same detail URL and SMS
     * text as the notification sent in addComment.
     */
    private SendMsgRequest getStudentCommentDetail(String teacherName, OrgClassLesson lesson, OrgCourse course,
                                                  OrgInfo orgInfo, OrgStudent student ,String studentCommentDetailUrl) {
        SendMsgRequest request = new SendMsgRequest();
        request.setOrgId(orgInfo.getOrgId().longValue());
        request.setMobile(student.getMobile());
        request.setCountSms(false);
        request.setReceiverId(student.getId());
        request.setReceiverRole(UserRoleEnum.STUDENT);
        request.setSenderId(orgInfo.getOrgId().longValue());
        request.setSenderRole(UserRoleEnum.ORG);
        request.setWechatTemplateId(WechateTemplateMsgType.TEACHER_EVALUATION_TO_STU.getValue());
        request.setWeixinOpenId(student.getWeixin());

        String url = getStudentCommentDetailUrl(student.getId(), course.getId(), student.getOrgId(), lesson.getId(), studentCommentDetailUrl);

        AfterCourseCommentNotifyMsg msg = AfterCourseCommentNotifyMsg.newInstance(student.getName(), teacherName, course.getName(), lesson.getStartTime().getTime(), url);

        // WeChat template parameters come from the same AfterCourseCommentNotifyMsg that fills the
        // SMS text, so both channels carry the same student, teacher, course, start time and link.
        Map<String, Object> createAfterCourseNotifyWechatMsg = WechatTemplateMsgHelper.createAfterCourseNotifyWechatMsg(msg);
        request.setWechatParams(createAfterCourseNotifyWechatMsg);
        request.setSmsContent(SmsContentHelper.createCommentNotifySmsMsg(teacherName, lesson.getStartTime().getTime(), orgInfo.getShortName(),url));
        return request;
    }

    /**
     * Returns the text unchanged, or "-" when it is null, empty or whitespace only.
     */
    private String getStringValue(String message) {
        if (StringUtils.isBlank(message)) {
            return defaultName;
        }
        return message;
    }

    /**
     * Builds a short link to a student's comment detail page. The student id and course id are
     * encoded into an expiring token for the org, and the result is then shortened.
     */
    private String getStudentCommentDetailUrl(Long studentId, Long courseId, Long orgId,
            Long lessonId ,String studentCommentDetailUrl ) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("studentId", studentId);
        params.put("courseId", courseId);
        try {
            String token = CourseSmsTokenUtil.encodeExpireToken(params, orgId, null);
            // The caller's template must take three format arguments, in this order: the token,
            // the lesson id and the teacher role value.
            String detailUrl = String.format(studentCommentDetailUrl, token, lessonId, UserRole.TEACHER.getRole());
            return ShortUrlUtil.getShortUrl(detailUrl);
        } catch (Exception e) {
            log.warn("get lesson student comment error", e);
        }
        return null;
    }

    /**
     * The STUDENT role is checked against student enrollment, and every other role value is
     * checked against the teacher-lesson assignment for the lesson.
     */
    private Boolean check(Long userId, Integer userRole, Long lessonId){
        if(userRole == UserRole.STUDENT.getRole()){
            return orgStudentLessonDao.isStudentInlesson(lessonId, userId);
        }else {
            return orgTeacherLessonDao.isTeacherInLesson(lessonId, userId);
        }
    }

    /**
     * Gathers the distinct storage ids from every comment's comma-separated list. For example,
     * comments with "3,5" and "5,7" give {3,5,7}, which is looked up once.
     */
    private Map<Integer, String> getUrlMap(List<OrgLessonComment> comments) {
        Set<Integer> storageIds = Sets.newHashSet();
        if(CollectionUtils.isNotEmpty(comments)){
            for(OrgLessonComment comment : comments){
                if(StringUtils.isNotBlank(comment.getStorageIds())){
                    // StringUtils.split drops empty tokens, so "3,,5" yields 3 and 5. A
                    // non-numeric token makes Integer.parseInt throw NumberFormatException, which
                    // fails the whole read.
                    String[] storageArr = StringUtils.split(comment.getStorageIds(),",");
                    for(String str : storageArr) {
                        Integer storageId = Integer.parseInt(str);
                        storageIds.add(storageId);
                    }
                }
            }
        }

        return getUrlMap(storageIds);

    }

    /**
     * Single-comment form of the id gathering, used by the detail lookups.
     */
    private Map<Integer, String> getUrlMap(OrgLessonComment comment) {
        Set<Integer> storageIds = Sets.newHashSet();
        if(StringUtils.isNotBlank(comment.getStorageIds())){
            String[] storageArr = StringUtils.split(comment.getStorageIds(),",");
            for(String str : storageArr) {
                Integer storageId = Integer.parseInt(str);
                storageIds.add(storageId);
            }
        }

        return getUrlMap(storageIds);
    }

    /**
     * With no ids, an empty map is returned and no storage query is made. Otherwise each storage
     * row is keyed by its id and mapped to a URL built from its fid, sn and MIME type.
     */
    private Map<Integer, String> getUrlMap(Set<Integer> storageIds) {
        if(CollectionUtils.isNotEmpty(storageIds)){
            List<OrgStorage> storages = orgStorageDao.getByIds(storageIds);
            return CollectorUtil.collectMap(storages, new Function<OrgStorage, Integer>() {
                            @Override
                            public Integer apply(OrgStorage arg0) {
                                return arg0.getId();
                            }
                        },
                        new Function<OrgStorage, String>() {
                            @Override
                            public String apply(OrgStorage arg0) {
                                return StorageUtil.constructUrl(arg0.getFid(), arg0.getSn(), arg0.getMimeType());
                            }
                        }
            );
        }
        return Maps.newHashMap();
    }

    /**
     * Maps one comment row to the response DTO. Attachment ids with no entry in urlMap are dropped
     * silently.
     */
    private CommentInfoDto buildCommentInfoDto(OrgLessonComment comment, Map<Integer, String> urlMap) {
        CommentInfoDto dto = new CommentInfoDto();
        dto.setCommentId(comment.getId());
        dto.setContent(comment.getContent());
        dto.setCustomFastComment(comment.getCustomFastComment());
        // Reverses the ×100 scaling and rounds to one decimal: a stored 450 becomes 4.5, and the
        // 500 used by default comments becomes 5.0.
        dto.setScore(ArithUtil.round(comment.getScore()/100.0, 1));
        dto.setLessonId(comment.getLessonId());
        dto.setCourseId(comment.getCourseId());
        if(StringUtils.isNotBlank(comment.getStorageIds())){
            String[] storageArr = StringUtils.split(comment.getStorageIds(),",");
            List<String> urlList = Lists.newArrayList();
            for(String str : storageArr) {
                Integer storageId = Integer.parseInt(str);
                if(storageId!=null){
                    String url = urlMap.get(storageId);
                    if(url!=null){
                        urlList.add(url);
                    }
                }
            }
            // The urls field is set only when at least one attachment resolved. It is then a
            // comma-joined string in the order of the stored ids; otherwise it stays unset.
            if(CollectionUtils.isNotEmpty(urlList)){
                dto.setUrls(StringUtils.join(urlList.toArray(),","));
            }
        }

        dto.setUserRole(comment.getUserRole());
        dto.setFromId(comment.getFromId());
        dto.setToId(comment.getToId());
        dto.setCreateTime(comment.getCreateTime());
        return dto;
    }

    @Override
    @Transactional(readOnly = true)
    public CommentInfoDto getCommentDetail(Long commentId, Long orgId, Integer userRole) {
        OrgLessonComment comment = orgLessonCommentDao.getById(commentId);
        // A comment from another org is reported as not existing, the same as a missing id. The
        // userRole parameter does not affect the result.
        if(comment!=null && comment.getOrgId().longValue() == orgId.longValue()){
            Map<Integer, String> urlMap = getUrlMap(comment);
            return buildCommentInfoDto(comment, urlMap);
        }else{
            throw new BussinessException(CommentErrorCode.COMMENT_NOT_EXSIST);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public CommentInfoDto getCommentDetail(Long lessonId, Long userId, Long orgId, Integer userRole) {
        // Passing null instead of true or false leaves system and user comments both eligible,
        // as in the duplicate checks in addComment.
        OrgLessonComment comment = orgLessonCommentDao.getLessonCommentDetail(lessonId, userId, userRole, null);
        log.debug("comment = {}", comment);
        // On a match, the lesson must still exist. Its start and end times and lesson number are
        // copied onto the DTO, and the course name is added only when the course is found.
        if(comment!=null && comment.getOrgId().longValue() == orgId.longValue()){
            Map<Integer, String> urlMap = getUrlMap(comment);
            OrgClassLesson orgClassLesson = orgClassLessonDao.getById(lessonId);
            Preconditions.checkArgument(orgClassLesson != null, "lesson not exist!");
            CommentInfoDto dto = buildCommentInfoDto(comment, urlMap);
            dto.setStartTime(orgClassLesson.getStartTime());
            dto.setEndTime(orgClassLesson.getEndTime());
            dto.setIndex(orgClassLesson.getNumber());
            OrgCourse course = orgCourseDao.getByCourseId(orgClassLesson.getCourseId(), "name");
            if(course != null){
                dto.setCourseName(course.getName());
            }
            return dto;
        }else{
            throw new BussinessException(CommentErrorCode.COMMENT_NOT_EXSIST);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<CommentInfoDto> getLessonCommentsWithLessonInfo(@NonNull Long orgId, @NonNull Long studentId, @NonNull Integer userRole, PageDto pageDto) {
        // Explicit null checks give each missing argument its own NullPointerException message.
        if(orgId == null) {
            throw new NullPointerException("orgId");
        }
        if(studentId == null) {
            throw new NullPointerException("studentId");
        }
        if(userRole == null) {
            throw new NullPointerException("userRole");
        }
        // The org student id is converted to a user id, because comments store user ids in fromId
        // and toId. A missing id or one that is not positive fails with IllegalArgumentException.
        Long userId = orgStudentDao.getUserId(studentId);
        Preconditions.checkArgument(userId != null && userId >0, "student not exits!");
        //get class lessons of org
        List<Long> orgLessonIds = orgClassLessonDao.getOrgLessonIds(orgId);
        List<CommentInfoDto> commentInfoDtoList = getStudentComments(userRole, userId, orgId, orgLessonIds, pageDto);
        log.debug("commentInfoDtoList = {}", commentInfoDtoList);
        //set lesson info to coment info dto
        getAndSetCourseAndLesson(orgId, commentInfoDtoList);
        return commentInfoDtoList;
    }

    /**
     * Collects the lesson and course ids of all DTOs so each kind is fetched with one query.
     * Matching lesson and course data is then written onto each DTO; a DTO whose lesson or course
     * is not found keeps those fields unset.
     */
    private void getAndSetCourseAndLesson(Long orgId, List<CommentInfoDto> commentInfoDtoList) {
        //get lesson and course info and set value for comment dto
        List<Long> courseIds = Lists.newArrayList();
        List<Long> lessonIds = Lists.newArrayList();
        for(CommentInfoDto commentInfoDto : commentInfoDtoList){
            courseIds.add(commentInfoDto.getCourseId());
            lessonIds.add(commentInfoDto.getLessonId());
        }
        log.debug("courseIds = {}", courseIds);
        log.debug("lessonIds = {}", lessonIds);
        Map<Long, OrgClassLesson> userLessonMap = orgClassLessonDao.getClassLessonMap(orgId, lessonIds, 0);
        Map<Long, OrgCourse> courseIdCourseMap = orgCourseDao.getOrgCourseMap(courseIds);
        log.debug("userLessonMap = {}", userLessonMap);
        log.debug("courseIdCourseMap = {}", courseIdCourseMap);

        for(CommentInfoDto commentInfoDto : commentInfoDtoList){
            OrgClassLesson lesson = userLessonMap.get(commentInfoDto.getLessonId());
            OrgCourse course = courseIdCourseMap.get(commentInfoDto.getCourseId());

            if(lesson != null){
                commentInfoDto.setIndex( lesson.getNumber());
                commentInfoDto.setStartTime(lesson.getStartTime());
                commentInfoDto.setEndTime(lesson.getEndTime());
            }
            if(course != null){
                commentInfoDto.setCourseName(course.getName());
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Long, Boolean> getStudentLessonCommentMap(Long userId, Collection<Long> lessonIds) {
        List<Long> list = orgLessonCommentDao.getCommentLessonIdsOfStudent(userId);
        log.debug("list = {}", list);
        // A HashSet turns each membership test into a constant-time lookup instead of a scan of
        // the list.
        Set<Long> set = new HashSet<Long>(list);
        Map<Long, Boolean> map = Maps.newHashMap();
        for(Long lessonId : lessonIds){
            if(set.contains(lessonId)){
                map.put(lessonId, true);
            }else{
                map.put(lessonId, false);
            }
        }
        log.debug("lessonIds = {}", lessonIds);
        return map;
    }

    @Override
    @Transactional(readOnly = true)
    public CommentInfoDto getCommentDetail(Long commentId, Long orgId) {
        Preconditions.checkArgument(commentId != null, "commentId is null!");
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        OrgLessonComment comment = orgLessonCommentDao.getById(commentId);
        if(comment != null && comment.getOrgId().longValue() == orgId.longValue()){
            Map<Integer, String> urlMap = getUrlMap(comment);
            return buildCommentInfoDto(comment, urlMap);
        }else{
            throw new BussinessException(CommentErrorCode.COMMENT_NOT_EXSIST);
        }
    }

    /**
     * Batch job that adds system default comments. Its progress is stored as a sync timestamp
     * under the LESSON_STUDENT_DEFAULT_COMMENT type.
     */
    @Override
    public void addLessonDefaultComment() {
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(MsgSyncType.LESSON_STUDENT_DEFAULT_COMMENT.getSyncType());
        log.debug("syncInfo={}",syncInfo);
        Date beginTime = null;
        // On the first run no record exists yet, so one is created with the current time and
        // beginTime stays null, leaving the query's lower bound open for this run.
        if(syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            syncInfo.setSyncType(MsgSyncType.LESSON_STUDENT_DEFAULT_COMMENT.getSyncType());
            syncInfo.setSyncTime(new Date());
            txMsgSyncTimestampDao.save(syncInfo, false);
        } else {
            beginTime = syncInfo.getSyncTime();
        }
        // The upper bound comes from DateUtil.getDayDiff(-7), so only lessons whose end time falls
        // before it are processed.
        Date endTime = DateUtil.getDayDiff(-7);
        PageDto pageDto = new PageDto();
        pageDto.setPageNum(1);
        // Pages hold 200 lessons. The loop below stops after 10 pages, so one run handles at most
        // 2000 lessons and later runs continue from the saved timestamp.
        pageDto.setPageSize(200);

        List<OrgClassLesson> lessons = orgClassLessonDao.querylessonsByEndTime(beginTime, endTime, DeleteStatus.NORMAL.getValue(), pageDto);
        log.debug("query lessons beginTIme={},endTime={} lessons.size={}",beginTime,endTime,lessons.size());
        // Lessons are keyed by id, both to pass the id set to the DAO and to look up each lesson's
        // org and course while building comments.
        Map<Long, OrgClassLesson> lessonMap  = CollectorUtil.collectMap(lessons, new Function<OrgClassLesson, Long>() {
            @Override
            public Long apply(OrgClassLesson arg0) {
                return arg0.getId();
            }
        });
        int count = 0;
        while(CollectionUtils.isNotEmpty(lessons) && count < 10){
            log.debug("pageDto={},next sync time ={},lessons ={}",pageDto,lessons.get(0).getEndTime(),lessonMap.keySet());

            // The sync time moves to the end time of the page's first lesson and is saved only
            // after that page's comments are written. beginTime itself stays fixed for the whole
            // run.
            syncInfo.setSyncTime(lessons.get(0).getEndTime());
            // A null first argument means the teacher lookup is not limited to an org. Lessons
            // with no teacher in the result receive no default comments.
            Map<Long, Long> lessonTeacherMap = orgTeacherLessonDao.queryLessonTeacherIdMap(null, lessonMap.keySet());
            addDefaultComment(lessonMap.keySet(),lessonMap, lessonTeacherMap);
            txMsgSyncTimestampDao.update(syncInfo, "syncTime");
            // The next page is fetched with the same time bounds. The loop ends on an empty page
            // or after the tenth iteration.
            pageDto.setPageNum(pageDto.getPageNum()+1);
            lessons = orgClassLessonDao.querylessonsByEndTime(beginTime, endTime, DeleteStatus.NORMAL.getValue(), pageDto);
            lessonMap  = CollectorUtil.collectMap(lessons, new Function<OrgClassLesson, Long>() {
                @Override
                public Long apply(OrgClassLesson arg0) {
                    return arg0.getId();
                }
            });
            count++;
        }
    }

    /**
     * For each lesson, default comments are created in both directions for students still missing
     * them: student to teacher for students who have not commented, and teacher to student for
     * students who have no teacher comment. All new rows are inserted in one batch.
     */
    private void addDefaultComment(Collection<Long> lessonIds, Map<Long, OrgClassLesson> lessonMap, Map<Long, Long> lessonTeacherMap) {
        Map<Long, List<Long>> lessonStudentMap = orgStudentLessonDao.getLessonStudentList(lessonIds);
        // The same DAO call is made twice with different roles, giving, per lesson, the students
        // who already wrote a comment and the students who already received a teacher comment.
        Map<Long, List<Long>> lessonStudentCommentMap = orgLessonCommentDao.getLessonCommentStudentMap(lessonIds, null, UserRole.STUDENT.getRole());
        Map<Long, List<Long>> lessonTeacherCommentMap = orgLessonCommentDao.getLessonCommentStudentMap(lessonIds, null, UserRole.TEACHER.getRole());
        log.debug("lessonStudentCommentMap={}",lessonStudentCommentMap);
        log.debug("lessonTeacherCommentMap={}",lessonTeacherCommentMap);
        List<OrgLessonComment> addComments = Lists.newArrayList();
        for(Iterator<Map.Entry<Long, List<Long>>> iterator = lessonStudentMap.entrySet().iterator(); iterator.hasNext();){
            Map.Entry<Long, List<Long>> entry = iterator.next();
            Long lessonId = entry.getKey();
            OrgClassLesson lesson = lessonMap.get(lessonId);
            // Lessons that are present in the student map but not in the current page's lessonMap
            // are skipped.
            if(lesson!=null) {
                List<Long> studentIds = entry.getValue();
                List<Long> teacherStudentIds = Lists.newArrayList();
                // The copy must be taken before removeAll below, which changes studentIds, the
                // list held in the DAO's map. Example: students [1,2,3], a student comment from 2
                // and a teacher comment to 3 give student defaults from 1 and 3 and teacher
                // defaults to 1 and 2.
                teacherStudentIds.addAll(studentIds);
                if(CollectionUtils.isNotEmpty(studentIds)){
                    List<Long> hasStudentCommentIds = lessonStudentCommentMap.get(lessonId);
                    List<Long> hasTeacherCommentIds = lessonTeacherCommentMap.get(lessonId);
                    if(hasStudentCommentIds != null && CollectionUtils.isNotEmpty(hasStudentCommentIds)){
                        studentIds.removeAll(hasStudentCommentIds);
                    }
                    if(hasTeacherCommentIds != null && CollectionUtils.isNotEmpty(hasTeacherCommentIds)){
                        teacherStudentIds.removeAll(hasTeacherCommentIds);
                    }
                    for(Long userId : studentIds) {
                        OrgLessonComment comment = new OrgLessonComment();
                        comment.setOrgId(lesson.getOrgId());
                        comment.setCourseId(lesson.getCourseId());
                        comment.setLessonId(lessonId);
                        comment.setFromId(userId);
                        comment.setUserRole(UserRole.STUDENT.getRole());
                        // Default student comments need a target teacher, so lessons without one
                        // create none. Defaults have empty text, a score of 500 and the system
                        // flag, which lets addComment replace them later.
                        if(lessonTeacherMap.get(lessonId)!=null){
                            comment.setToId(lessonTeacherMap.get(lessonId));
                            comment.setContent("");
                            comment.setCustomFastComment("");
                            comment.setScore(500);
                            comment.setIsSystem(true);
                            addComments.add(comment);
                        }
                    }
                    for(Long userId : teacherStudentIds) {
                        OrgLessonComment comment = new OrgLessonComment();
                        comment.setOrgId(lesson.getOrgId());
                        comment.setCourseId(lesson.getCourseId());
                        comment.setLessonId(lessonId);
                        // fromId is set before the teacher check. When the lesson has no teacher
                        // the comment is dropped, so a null fromId is never saved.
                        comment.setFromId(lessonTeacherMap.get(lessonId));
                        comment.setUserRole(UserRole.TEACHER.getRole());
                        if(lessonTeacherMap.get(lessonId)!=null){
                            comment.setToId(userId);
                            comment.setContent("");
                            comment.setCustomFastComment("");
                            comment.setScore(500);
                            comment.setIsSystem(true);
                            addComments.add(comment);
                        }
                    }
                }
            }
        }
        // The batch insert runs only when there is at least one comment and writes only the listed
        // columns.
        if(CollectionUtils.isNotEmpty(addComments)) {
            orgLessonCommentDao.saveAll(addComments,"orgId","courseId","lessonId","fromId","userRole","toId","content","score","isSystem");
        }
    }

    @Override
    public List<CommentInfoDto> queryComments(Long orgId, Collection<Long> courseIds, Collection<Long> teacherIds, Integer commentReqType, Boolean isSystem, Integer userRole, PageDto pageDto) {
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        log.info("get comments of students with param: courseIds={},teacherIds={},commentReqType={}, isSystem={},pageDto={}",courseIds, teacherIds, commentReqType, isSystem, pageDto);

        List<Long> lessonIds = null;
        // At most one filter is active, chosen by commentReqType: LOW_SCORE passes 300, WITH_PIC
        // passes true, HIGN_SCORE passes 500, and any other value, including null, leaves all
        // three null. On the stored ×100 scale, 300 and 500 are the scores 3.0 and 5.0.
        Integer lowScore = commentReqType != null && commentReqType.intValue() == CommentReqType.LOW_SCORE.getCode() ? 300 : null;
        Boolean hasPic =  commentReqType != null && commentReqType.intValue() == CommentReqType.WITH_PIC.getCode() ? true : null;
        Integer highScore = commentReqType != null && commentReqType.intValue() == CommentReqType.HIGN_SCORE.getCode() ? 500 : null;
        log.info("low_score={},hasPic={},hign_score={}",lowScore, hasPic, highScore);

        // Lesson ids are resolved only when a teacher or course filter is given. Otherwise null is
        // passed to the DAO instead of a lesson list.
        if(CollectionUtils.isNotEmpty(teacherIds) || CollectionUtils.isNotEmpty(courseIds)){
            lessonIds = orgClassLessonDao.filterLessonList(orgId, courseIds, teacherIds);
        }
        List<OrgLessonComment> comments = orgLessonCommentDao.getComments(orgId, lessonIds, userRole, lowScore, hasPic, highScore, pageDto, isSystem);

        // Rows are mapped with their attachment URLs, then enriched with lesson number, times and
        // course name before the list is returned.
        List<CommentInfoDto> dtos = buildCommentInfoDtos(comments);
        getAndSetCourseAndLesson(orgId, dtos);
        log.info("get comments result={}",dtos.size());
        return dtos;
    }
}
