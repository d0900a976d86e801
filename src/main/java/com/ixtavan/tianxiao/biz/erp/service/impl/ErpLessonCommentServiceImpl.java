/*
 * Sends students a prompt after a lesson to comment on their teacher, and serves comment and
 * teacher-audit lists with display names and avatars filled in. sendStudentSms loads the lesson,
 * org, enrolled students, course name and teacher. For each student it builds a shortened comment
 * link from an expiring token, an SMS text and a WeChat template message, and sends them in one
 * request. On success it raises that student's per-lesson send counter through updateSmsCount.
 * queryComments and getTeacherAuditList read from the comment services, then join teacher and
 * student details from batch maps keyed by id.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.service.ErpLessonCommentService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentSmsDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonCommentSms;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentAudiService;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentService;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.AfterCourseCommentMsg;
import com.ixtavan.tianxiao.sal.common.utils.NotifyMessageUtils;
import com.ixtavan.tianxiao.sal.common.utils.WechatTemplateMsgHelper;
import com.ixtavan.tianxiao.sal.course.constant.CourseErrorCode;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoReponseDto;
import com.ixtavan.tianxiao.sal.teacher.api.TeacherService;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;
import com.ixtavan.tianxiao.util.ShortUrlUtil;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 此类用于处理erp网校中关于课堂评价的列表
 * 功能: 并且完成由此而触发的短信提醒
 */
@Service
public class ErpLessonCommentServiceImpl implements ErpLessonCommentService {

    private static final Logger log = LoggerFactory.getLogger(ErpLessonCommentServiceImpl.class);
    @Deprecated
    public static String lessonStartStudent = "%s，你在%s的%s将在%s开始上课。赶快出发吧。如需请假，请拨打4000000000转%s。";
    /**
     * Placeholder used when a teacher cannot be resolved in sendStudentSms and when getStringValue
     * receives a blank value.
     */
    private static String defaultName = "-";
    /**
     * Fixed remark text that getStudentCommentRemend puts into the WeChat template parameters.
     */
    private static String remark = "点击这里去给老师评价吧";
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Resource
    private OrgLessonCommentSmsDao orgLessonCommentSmsDao;
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private TeacherDao teacherDao;
    @Resource
    private TeacherService teacherService;
    @Resource
    private LessonCommentService lessonCommentService;
    @Resource
    private LessonCommentAudiService LessonCommentAudiService;
    @Resource
    private OrgStudentService orgStudentService;
    @Resource
    private CourseTeacherService courseTeacherService;
    @Resource
    private OrgInfoDao orgInfoDao;
    /**
     * Injection is optional, so this can stay null. In that case the call to sendMsg throws a
     * NullPointerException inside the per-student try, which is only logged, and no counter is
     * updated.
     */
    @Autowired(required = false)
    private CommonMsgService commonMsgService;
    
    /**
     * Supplies the student_center_add_comment.url format string that getStudentCommentUrl fills
     * with the token and lesson id.
     */
    @Resource
    private Environment environment;
    
    @Resource
    private TXSaleClueRuleService tXSaleClueRuleService;
    
    /**
     * The transaction rolls back on any Exception that escapes. The order is: null-argument
     * checks, lesson existence, a teacher assigned to the lesson, then one message per enrolled
     * student who has an OrgStudent row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sendStudentSms(Long orgId, Long lessonId) {
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        Preconditions.checkArgument(lessonId != null, "lessonId is null!");
        // The org is loaded before the lesson null check. Its short name is read later for every
        // SMS text.
        OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());

        if (lesson == null) {
            throw new BussinessException(CourseErrorCode.LESSON_NOT_EXIST);
        }
        // A lesson with no teacher-lesson row is rejected with LESSON_NOT_SET_TEACHER_SMS before
        // any message is sent.
        if (orgTeacherLessonDao.getByLessonId(orgId, lessonId) == null) {
            throw new BussinessException(CourseErrorCode.LESSON_NOT_SET_TEACHER_SMS);
        }
        // User ids enrolled in the lesson. studentMap resolves them to OrgStudent rows; ids
        // without a row are skipped in the loop.
        List<Long> userIds = orgStudentLessonDao.getUserIds(lessonId, orgId);
        Map<Long, OrgStudent> studentMap = orgStudentDao.getStudentMap(userIds, orgId);
        // Requested with the "name" field argument; only course.getName() is read afterwards.
        OrgCourse course = orgCourseDao.getById(lesson.getCourseId(), "name");
        // Fetched again after the existence check above. The teacher name falls back to
        // defaultName only when no teacher user matches the teacher id.
        OrgTeacherLesson teacherLesson = orgTeacherLessonDao.getByLessonId(orgId, lessonId);
        Teacher teacher = null;
        if(teacherLesson != null){
            teacher = teacherDao.getByUserId(teacherLesson.getTeacherId());
        }
        String teacherName = teacher != null ? teacher.getRealName() : defaultName;
        //TODO 这里有个问题就是,如果短信发送失败,导致只有部分同学收到了短信.如果这个时候再次点击短信,则可能会造成重复
        for (Long userId : userIds) {
            OrgStudent student = studentMap.get(userId);
            if (student != null) {
                //另外一种是点击跳转
                String url = this.getStudentCommentUrl(orgId, lesson.getCourseId(), course.getName(), student, lesson.getNumber(), lessonId);
                //生成短连接
                url = ShortUrlUtil.getShortUrl(url);
                // The SMS text takes the lesson start time as epoch milliseconds and the org short
                // name.
                String smsContent = SmsContentHelper.createNotifyCommentToStuSmsMsg(teacherName, lesson.getStartTime().getTime(), url, orgInfo.getShortName());
                // The greeting name falls back in order: real name, then nickname, then masked
                // mobile. For example, a student with a blank name and a blank nickname is
                // addressed by maskMobile of their mobile.
                String name = student.getName() ;
                if(StringUtils.isBlank(name)){
                	name = student.getNickName() ;
                }
                if(StringUtils.isBlank(name)){
                	name = MaskUtil.maskMobile(student.getMobile()) ;
                }
				AfterCourseCommentMsg msg = AfterCourseCommentMsg.newInstance(name, course.getName(), teacherName, url);
                // One request carries both channels: the SMS text to the mobile, and the
                // COURSE_EVALUATION_TO_STU template message to the student's WeChat id.
                SendMsgRequest createSendMsgRequestToStu = WechatTemplateMsgHelper.createSendMsgRequestToStu(orgId, student.getMobile(), student.getId(), student.getWeixin(), smsContent, WechateTemplateMsgType.COURSE_EVALUATION_TO_STU, msg);
                try {
                    createSendMsgRequestToStu.setSmsCodeType(TxSmsCodeType.NOTIFY_TO_COMMENT);
                    boolean sendMsg = commonMsgService.sendMsg(createSendMsgRequestToStu);
                    // The counter moves only when sendMsg returns true. A false result is neither
                    // counted nor logged.
                    if (sendMsg) {
                        updateSmsCount(orgId, userId, lessonId);
                    }
                } catch (Exception e) {
                    // Only the exception message is logged, without the stack trace, and the loop
                    // moves on to the next student.
                    log.error(e.getMessage());
                }
            }
        }
    }

    @Deprecated
    private SendMsgRequest getStudentCommentRemend(String teacherName, String smsContent, String content, OrgClassLesson lesson, OrgCourse course, OrgInfo orgInfo, OrgStudent student, String url) {
        SendMsgRequest request = new SendMsgRequest();
        request.setOrgId(orgInfo.getOrgId().longValue());
        request.setMobile(student.getMobile());
        request.setCountSms(false);

        request.setReceiverId(student.getId());
        request.setWeixinOpenId(student.getWeixin());
        request.setReceiverRole(UserRoleEnum.STUDENT);

        request.setSenderId(orgInfo.getOrgId().longValue());
        request.setSenderRole(UserRoleEnum.ORG);
        request.setWechatTemplateId(WechateTemplateMsgType.COURSE_EVALUATION_TO_STU.getValue());

        Map<String, Object> keys = Maps.newHashMap();
        request.setSmsContent(smsContent);
        keys.put("first", content);
        keys.put("remark", remark);
        keys.put("keyword1", getStringValue(student.getName()));
        keys.put("keyword2", getStringValue(course.getName()) + NotifyMessageUtils.generateLessonName(lesson.getName(), true));//第n课
        keys.put("keyword3", getStringValue(teacherName));
        keys.put("url", url);
        request.setWechatParams(keys);

        log.debug("remind student comment the course! data={}", request);
        return request;
    }

    /**
     * Null, empty or whitespace-only input maps to defaultName ("-"); any other value is returned
     * unchanged.
     */
    private String getStringValue(String message) {
        if (StringUtils.isBlank(message)) {
            return defaultName;
        }
        return message;
    }

    /**
     * Runs in a read-only transaction. It uses the same link and name fallback as sendStudentSms,
     * but returns plain text instead of sending anything. The text mentions the course and the
     * lesson name formatted by NotifyMessageUtils. With withUrl false it ends after the rating
     * sentence; with true it appends the short link.
     */
    @Transactional(readOnly = true)
    public String getStudentSmsContent(Long orgId, Long courseId, String courseName, String lessonName, OrgStudent student, Integer index, Long lessonId, boolean withUrl){
    	String url = getStudentCommentUrl(orgId, courseId, courseName, student, index, lessonId) ;
		String name = student.getName() ;
        if(StringUtils.isBlank(name)){
        	name = student.getNickName() ;
        }
        if(StringUtils.isBlank(name)){
        	name = MaskUtil.maskMobile(student.getMobile()) ;
        }
		// The link is shortened even when withUrl is false, even though the result is then
		// discarded.
		url = ShortUrlUtil.getShortUrl(url);
		StringBuilder sb = new StringBuilder() ;
		sb.append(String.format("%s你好，你已在%s%s完成一次课。是否对本次课满意呢？快去给老师打分吧。",
				name, 
				courseName, 
				NotifyMessageUtils.generateLessonName(lessonName, false)
			));
		if(withUrl){
			return sb.append(String.format("地址:%s", url)).toString() ;
		}
        return sb.toString();
    }
    
    /**
     * Puts studentId and courseId into a token built by encodeExpireToken for the org, then
     * formats the configured url with the token first and lessonId second. The property must
     * therefore take those two arguments in that order. Any exception is logged as a warning and
     * null is returned, including the NullPointerException that String.format throws when the
     * property is missing.
     */
    private String getStudentCommentUrl(Long orgId, Long courseId, String courseName, OrgStudent student, Integer index, Long lessonId){
    	Map<String, Object> params = Maps.newHashMap() ;
    	params.put("studentId", student.getId()) ;//学生ID
    	params.put("courseId", courseId) ;//课程ID,用于老师处待评部分
    	try{
    		String token = CourseSmsTokenUtil.encodeExpireToken(params, orgId, null) ;
	    	String url = environment.getProperty("student_center_add_comment.url") ; 
	    	url = String.format(url, token, lessonId);
			return url ;
    	} catch(Exception e){
    		log.warn("get lesson student comment error", e) ;
    	}
    	return null ;
    }
    
    public static void main(String[] args) throws Exception{
    	Map<String, Object> params = Maps.newHashMap() ;
    	params.put("studentId", 11114) ;//学生ID
    	params.put("courseId", 727) ;//课程ID,用于老师处待评部分
    	String token = CourseSmsTokenUtil.encodeToken(params, 3618L) ;
    	System.out.println(token);
    }

    /**
     * Keeps one row per org, lesson, user id and student role, counting successful sends. The
     * first send saves a row with send=1; each later send increments it and updates only the send
     * column. For example, a third successful reminder to the same student for the same lesson
     * changes 2 to 3.
     */
    private void updateSmsCount(Long orgId, Long userId, Long lessonId) {
        OrgLessonCommentSms sms = orgLessonCommentSmsDao.getCommentSms(orgId, lessonId, userId, UserRole.STUDENT.getRole());
        if (sms == null) {
            sms = new OrgLessonCommentSms();
            sms.setLessonId(lessonId);
            sms.setOrgId(orgId);
            sms.setSend(1);
            sms.setUserId(userId);
            sms.setUserRole(UserRole.STUDENT.getRole());
            orgLessonCommentSmsDao.save(sms);
        } else {
            sms.setSend(sms.getSend() + 1);
            orgLessonCommentSmsDao.update(sms, "send");
        }
    }

	/**
	 * Gathers distinct from and to ids into sets, so each side needs one batch lookup per page
	 * rather than one per comment; repeated ids collapse.
	 */
	@Override
	public List<CommentInfoDto> queryComments(Long orgId, Collection<Long> courseIds, Collection<Long> teacherIds,
			Integer commentReqType, Boolean isSystem, Integer userRole, PageDto pageDto) {
		List<CommentInfoDto> comments = lessonCommentService.queryComments(orgId, courseIds, teacherIds, commentReqType, isSystem, userRole, pageDto) ;
		Set<Long> fromIds = Sets.newHashSet() ;
		Set<Long> toIds = Sets.newHashSet() ;
		for(CommentInfoDto commentInfoDto : comments){
			fromIds.add(commentInfoDto.getFromId()) ;
			toIds.add(commentInfoDto.getToId()) ;
		}
		getAndSetNameAndAVatar(orgId, fromIds, toIds, userRole, comments) ;
		return comments ;
	}

	/**
	 * userRole decides direction. For the student role, from is a student and to is a teacher; any
	 * other value reverses them. Student DTOs are looked up by the comment's id, and that id is
	 * then replaced with the DTO's studentId. So after this call a matched student side holds a
	 * student id, while an unmatched side keeps its original id and null names.
	 */
	private void getAndSetNameAndAVatar(Long orgId, Collection<Long> fromIds, Collection<Long> toIds,
			Integer userRole, List<CommentInfoDto> comments) {
		if(userRole == UserRole.STUDENT.getRole()){
			//获取学生和老师
			Map<Long, StudentInfoReponseDto> studentMap = orgStudentService.getUserIdStudentDtoMap(fromIds, orgId) ;
			Map<Long, OrgTeacherResponseDto> teacherMap = teacherService.getOrgTeacherMap(orgId, toIds) ;
			log.debug("studentMap={}", studentMap) ;
			log.debug("teachermap={}", teacherMap) ;
			for(CommentInfoDto commentInfoDto : comments){
				StudentInfoReponseDto student = studentMap.get(commentInfoDto.getFromId()) ;
				OrgTeacherResponseDto teacher = teacherMap.get(commentInfoDto.getToId()) ;
				if(student != null){
					commentInfoDto.setFromName(student.getName()) ;
					commentInfoDto.setFromAvatar(student.getAvatarUrl()) ;
					commentInfoDto.setFromId(student.getStudentId()) ;
				}
				if(teacher != null){
					commentInfoDto.setToName(teacher.getTeacherName()) ;
					commentInfoDto.setToAvatar(teacher.getAvatar()) ;
				}				
			}
		} else {
			//获取学生和老师
			Map<Long, StudentInfoReponseDto> studentMap = orgStudentService.getUserIdStudentDtoMap(toIds, orgId) ;
			Map<Long, OrgTeacherResponseDto> teacherMap = teacherService.getOrgTeacherMap(orgId, fromIds) ;
			log.debug("studentMap={}", studentMap) ;
			log.debug("teachermap={}", teacherMap) ;
			for(CommentInfoDto commentInfoDto : comments){
				StudentInfoReponseDto student = studentMap.get(commentInfoDto.getToId()) ;
				OrgTeacherResponseDto teacher = teacherMap.get(commentInfoDto.getFromId()) ;
				if(teacher != null){
					commentInfoDto.setFromName(teacher.getTeacherName()) ;
					commentInfoDto.setFromAvatar(teacher.getAvatar()) ;
				}
				if(student != null){
					commentInfoDto.setToName(student.getName()) ;
					commentInfoDto.setToAvatar(student.getAvatarUrl()) ;
					commentInfoDto.setToId(student.getStudentId()) ;
				}				
			}
		}
	}

	/**
	 * Paging applies to the org's teachers, not to audit rows. Only the teacher ids on the current
	 * page are passed to the audit service. Each audit entry is then matched back by its id to
	 * that page's teachers for name and avatar; entries without a match keep their own values.
	 */
	@Override
	public List<CommentAuditDto> getTeacherAuditList(Long orgId, Integer userRole, Boolean isSystem, PageDto pageDto) {
		List<TeacherResponseDto> teachers = courseTeacherService.listOrgTeacher(null, orgId, null, null, pageDto) ;
		Map<Long, TeacherResponseDto> teacherMap = CollectorUtil.collectMap(teachers, new Function<TeacherResponseDto, Long>(){
			@Override
			public Long apply(TeacherResponseDto f) {
				return f.getTeacherId();
			}
		}) ;
		List<CommentAuditDto> comments = LessonCommentAudiService.getTeacherAuditList(orgId, teacherMap.keySet(), userRole, isSystem) ;
		for(CommentAuditDto commentAuditDto : comments){
			TeacherResponseDto teacher = teacherMap.get(commentAuditDto.getId()) ;
			if(teacher != null){
				commentAuditDto.setAvatarUrl(teacher.getAvatar());
				commentAuditDto.setName(teacher.getTeacherName());
			}
		}
		return comments ;
	}
}
