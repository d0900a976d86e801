/*
 * Handles the student-side operations for one organisation. It reads and edits a student's
 * profile, avatar, mobile number and password, and lists the student's enrolled live or video
 * courses with their lessons. It also lists the organisation's students, shows a student's paid
 * courses with expiry times, and keeps a student's IP ranges and enable status. Most public
 * methods first call validate, which checks the organisation and the student and returns the
 * loaded OrgStudent that later steps read or change. myCourseList collects courses and lessons
 * through the DAOs, builds lookup maps with the private cache helpers and turns each lesson into a
 * DTO through buildDto. Transactional methods that name columns in their update calls write only
 * those columns plus updateTime.
 */
package com.ixtavan.tianxiao.biz.wx.service.impl;

import com.ixtavan.tianxiao.biz.wx.dto.request.WxStuSearchDto;
import com.ixtavan.tianxiao.biz.wx.dto.request.WxStudentReqDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.CourseLessonRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.WxStuListRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.WxStudentRespDto;
import com.ixtavan.tianxiao.biz.wx.service.WxStudentService;
import com.ixtavan.tianxiao.constants.EnableStatus;
import com.ixtavan.tianxiao.constants.PayStatus;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroup;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseExtraDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.WxStudentExtDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseExtra;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.dal.org.po.WxStudentExt;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.wx.api.RegisterService;
import com.ixtavan.tianxiao.sal.wx.api.WxLessonService;
import com.ixtavan.tianxiao.sal.wx.api.WxLiveRoomService;
import com.ixtavan.tianxiao.sal.wx.enums.RoomStatus;
import com.ixtavan.tianxiao.sal.wx.enums.WxErrorCode;
import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseInfoDto;
import com.ixtavan.tianxiao.sal.wx.model.WxVideoLessonView;
import com.ixtavan.tianxiao.sal.wx.result.CommonDataResult;
import com.ixtavan.tianxiao.sal.wx.util.ValidateUtil;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.encrypt.PasswordUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WxStudentServiceImpl implements WxStudentService {

    private static final Logger log = LoggerFactory.getLogger(WxStudentServiceImpl.class);

    /**
     * The four remote services cover live rooms, video lesson views, SMS code sending and
     * checking, and student avatar URLs. The DAOs below are the organisation's own tables.
     */
    @Autowired
    private WxLiveRoomService  wxLiveRoomService;
    @Autowired
    private WxLessonService    wxLessonService;
    @Autowired
    private RegisterService    registerService;
    @Autowired
    private OrgStudentApiService orgStudentApiService;

    @Autowired
    private OrgStudentDao              orgStudentDao;
    @Autowired
    private OrgAccountDao              orgAccountDao;
    @Autowired
    private OrgStudentCourseDao        orgStudentCourseDao;
    @Autowired
    private OrgCourseDao               orgCourseDao;
    @Autowired
    private OrgClassLessonDao          orgClassLessonDao;
    @Autowired
    private OrgCourseGroupRelateDao    orgCourseGroupRelateDao;
    @Autowired
    private OrgCourseGroupDao          orgCourseGroupDao;
    @Autowired
    private OrgTeacherLessonDao        orgTeacherLessonDao;
    @Autowired
    private TeacherDao                 teacherDao;
    @Autowired
    private StorageDao                 storageDao;
    @Autowired
    private OrgSignupCourseDao         orgSignupCourseDao;
    @Autowired
    private OrgSignupInfoDao           orgSignupInfoDao;
    @Autowired
    private WxStudentExtDao            wxStudentExtDao;
    @Autowired
    private OrgCourseExtraDao          orgCourseExtraDao;
    @Autowired
    private OrgCourseTeacherDao        orgCourseTeacherDao;

    @Override
    @Transactional(readOnly=true)
    public WxStudentRespDto getStudentInfo(Long orgId, Long studentId) {
        // validate throws before anything is read when the organisation or the student is invalid,
        // so the DTO is only built for a student of this organisation.
        OrgStudent orgStudent = validate(orgId, studentId);
        WxStudentRespDto dto = new WxStudentRespDto();
        // The avatar lookup is batched over a one-element list, and the returned map is handed to
        // poToDto together with the entity.
        Map<Long, String> avatarMap = orgStudentApiService.batchGetStudentAvatarUrl(Lists.newArrayList(orgStudent));
        dto.poToDto(orgStudent, avatarMap);
        return dto;
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void modBaseInfo(Long orgId, WxStudentReqDto param) {
        // The student id comes from the request body. Running it through validate first means the
        // request can only be applied to a student that belongs to orgId.
        OrgStudent orgStudent = validate(orgId, param.getId());
        param.dtoToPo(orgStudent);
        // Unlike the other setters, this update names no columns, so the whole entity as changed
        // by dtoToPo is passed to the DAO.
        orgStudentDao.updateWithDefaultVal(orgStudent);
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void modAvatar(Long orgId, Long studentId, Long storageId) {
        // The storage id is checked before validate, so a missing or non-positive id fails without
        // any database read.
        Preconditions.checkArgument(storageId != null && storageId > 0, "storageId is illegal");
        OrgStudent orgStudent = validate(orgId, studentId);
        orgStudent.setAvatar(storageId);
        orgStudent.setUpdateTime(new Date());
        orgStudentDao.updateWithDefaultVal(orgStudent, "avatar", "updateTime");
    }

    /**
     * No transaction is opened here because nothing is written. Only an SMS code is requested from
     * the register service.
     */
    @Override
    public CommonDataResult<?> getSmsCode(Long orgId, Long studentId,String mobile, Boolean isNew) {
        OrgStudent orgStudent = validate(orgId, studentId);
        // With isNew false, the number must be the one already stored, which verifies the current
        // phone. With isNew true, it must differ from the stored one. For example, if the stored
        // number is A, isNew=false with A sends a code to A, and isNew=true with A throws
        // MOBILE_NOT_CHANGE.
        if (isNew == false && !orgStudent.getMobile().equals(mobile)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "当前登录手机号异常");
        }
        if (isNew == true && orgStudent.getMobile().equals(mobile)) {
            throw new BussinessException(WxErrorCode.MOBILE_NOT_CHANGE);
        }
        ValidateCodeSend.BizTypeEnum type = ValidateCodeSend.BizTypeEnum.SmsModifyMobile;
        // Both steps share the SmsModifyMobile business type and differ only in the SMS code type:
        // MODIFY_PHONE for the new number and VALIDATA_OLD_PHONE for the current one.
        int codeType = isNew ? ValidateCodeSend.SendSMSTypeEnum.MODIFY_PHONE.getIndex(): ValidateCodeSend.SendSMSTypeEnum.VALIDATA_OLD_PHONE.getIndex();
        CommonDataResult<?> result = registerService.sendSMSCode(orgId, mobile, type.name(), type, codeType);
        return result;
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void modMobile(Long orgId, Long studentId, String mobile, String code) {
        OrgStudent orgStudent = validate(orgId, studentId);
        // The same-number check runs before the remote code check, so an unchanged number never
        // consumes a code check.
        if (orgStudent.getMobile().equals(mobile)) {
            throw new BussinessException(WxErrorCode.MOBILE_NOT_CHANGE);
        }
        // The code is checked against the new mobile under the SmsModifyMobile type, which matches
        // the one getSmsCode used when sending.
        CommonDataResult<?> result = registerService.checkSMSCode(orgId, mobile, code, ValidateCodeSend.BizTypeEnum.SmsModifyMobile);
        if (result.isSuccess()) {
            orgStudent.setMobile(mobile);
            orgStudent.setUpdateTime(new Date());
            orgStudentDao.updateWithDefaultVal(orgStudent, "mobile", "updateTime");
        } else {
            // A failed check turns the register service's own message into a parameter error.
            // Nothing has been written at that point.
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, result.getMsg());
        }
        
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void modPassword(Long orgId, Long studentId, String oldPwd, String newPwd) {
        // Both passwords must be non-blank before the new one is checked against the allowed
        // pattern. Both checks run before any database read.
        Preconditions.checkArgument(StringUtils.isNoneBlank(oldPwd, newPwd), "新/旧密码不能为空");
        Preconditions.checkArgument(ValidateUtil.isPwAllowed(newPwd), "密码不合法,请输入6~18位密码,以字母开头,只能包含字母、数字和下划线");
        OrgStudent orgStudent = validate(orgId, studentId);
        // The mismatch exception thrown inside the try is itself caught by the catch below. So a
        // wrong old password and any exception raised while checking the stored hash both end as
        // the same parameter error.
        try {
            if (!PasswordUtil.validatePassword(oldPwd, orgStudent.getPwd())) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR,"密码验证失败,请重新输入!");
            }
        } catch (Exception e) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR,"密码验证失败,请重新输入!");
        }
        // Only a hash of the new password is stored, and only the pwd and updateTime columns are
        // written.
        orgStudent.setPwd(PasswordUtil.createHash(newPwd));
        orgStudent.setUpdateTime(new Date());
        orgStudentDao.updateWithDefaultVal(orgStudent, "pwd", "updateTime");
    }

    /**
     * Paging is applied at a different level per course type. For video courses the page limits
     * the courses and each course then shows one lesson. For live courses all courses are loaded
     * and the page limits the lessons between start and end. For example, with a page size of 10,
     * the video type yields at most 10 rows (one per course), and the live type yields at most 10
     * lessons across all courses.
     */
    @Override
    public List<CourseLessonRespDto> myCourseList(Long orgId, Long studentId, Integer courseType, Date start, Date end,
            PageDto pageDto) {
        OrgStudent orgStudent = validate(orgId, studentId);
        List<CourseLessonRespDto> list = new ArrayList<>();
        // Enrolments are looked up by the student's userId, not the student id, and only those
        // with NORMAL status count.
        List<Long> courseIds = orgStudentCourseDao.getStudentCourseIds(orgId, orgStudent.getUserId(),StudentCourseStatus.NORMAL.getCode());
        if (CollectionUtils.isNotEmpty(courseIds)) {
            // The course query filters by the organisation account's number, so the account is
            // loaded with only its id and number columns.
            OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue(), "id","number");
            PageDto page = null;
            if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_VIDEO.getCode().intValue()) {
                page = pageDto;
            }
            List<OrgCourse> courseList = orgCourseDao.getCourseList(orgAccount.getNumber().longValue(), courseIds, null, null, null, null, null, null, courseType, page);
            if (CollectionUtils.isNotEmpty(courseList)) {
                Map<Long, OrgCourse> courseMap = new HashMap<>();
                List<Long> courseIdArr  = new ArrayList<Long>();
                Set<Long> coverIds = new HashSet<>();
                // One pass builds the id-to-course map, keeps the query's course order in
                // courseIdArr, and collects the distinct cover storage ids as longs for one
                // batched URL lookup.
                for (OrgCourse orgCourse : courseList) {
                    courseMap.put(orgCourse.getId(), orgCourse);
                    courseIdArr.add(orgCourse.getId());
                    if (orgCourse.getCover() != null) {
                        coverIds.add(orgCourse.getCover().longValue());
                    }
                }
                // page is reassigned so that the page object passed to the course query is not
                // passed again to the lesson query for video courses.
                if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_LIVE.getCode().intValue()) {
                    page = pageDto;
                }else {
                    page = null;
                }
                List<OrgClassLesson> originLessons = orgClassLessonDao.queryLessons(orgId, courseMap.keySet(), null, null, start, end, page, false);
                if (CollectionUtils.isNotEmpty(originLessons)) {
                    List<OrgClassLesson> lessons = new ArrayList<>();
                    if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_VIDEO.getCode().intValue()) {
                        // keep only the earliest created lesson of each video course
                        Map<Long, OrgClassLesson> videoCourseMap = new HashMap<>();
                        for (OrgClassLesson orgClassLesson : originLessons) {
                            OrgClassLesson firstLesson = videoCourseMap.get(orgClassLesson.getCourseId());
                            // The strict before comparison keeps the first lesson seen when two
                            // lessons share a creation time.
                            if(firstLesson == null || orgClassLesson.getCreateTime().before(firstLesson.getCreateTime())) {
                                videoCourseMap.put(orgClassLesson.getCourseId(), orgClassLesson);
                            }
                        }
                        // Walking courseIdArr instead of the map restores the course order from
                        // getCourseList. Courses with no lesson in the date range drop out here.
                        for (Long courseId : courseIdArr) {
                            if (videoCourseMap.containsKey(courseId)) {
                                lessons.add(videoCourseMap.get(courseId));
                            }
                        }
                    }else {
                        lessons = originLessons;
                    }
                    // The lesson ids feed the per-lesson teacher lookup and the live room lookup
                    // below.
                    Set<Long> lessonIds = BaseUtils.getPropertiesList(lessons,"id");
                    Map<Long, String> lessonTeacherMap = null;
                    Map<Long, List<String>> courseTeacherMap = null;
                    // Live lessons show the teacher of each lesson. Other types show all teacher
                    // names of the course.
                    if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_LIVE.getCode().intValue()) {
                        lessonTeacherMap = cacheLessonTeacherMap(orgId, lessonIds);
                    }else {
                        courseTeacherMap = orgCourseTeacherDao.getAllTeacherNames(courseMap.keySet());
                    }
                    Map<Long, String> courseGroupMap = cacheCourseGroupMap(orgId, courseMap.keySet());
                    Map<Long, String> coverMap = cacheCoverUrl(coverIds);
                    // The lesson total per course is counted over courseMap's ids, with the
                    // remaining filters passed as null, independent of which lessons were kept
                    // above.
                    Map<Long, Integer> lessonCountMap = orgClassLessonDao.getCourseLessonCount(orgId, courseMap.keySet(), null, null, null);
                    Map<Long, WxVideoLessonView> videoLessonMap = null;
                    Map<Long, WxLiveRoom> liveRoomMap = null;
                    if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_VIDEO.getCode().intValue()) {
                        // For video courses only the one kept lesson per course is sent, so the
                        // view map is keyed by those lesson ids.
                        List<WxVideoLessonView> videoLessons = wxLessonService.getVideoLessonViewList(orgId, lessons);
                        if(CollectionUtils.isNotEmpty(videoLessons)) {
                            videoLessonMap = BaseUtils.listToMap(videoLessons, "lessonId");
                        }
                    }else if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_LIVE.getCode().intValue()) {
                        liveRoomMap = wxLiveRoomService.queryMapByOrgLessonIds(orgId, lessonIds);
                    }
                    // One DTO is built per lesson, so a live course with several lessons in range
                    // appears once per lesson.
                    for(OrgClassLesson lesson : lessons) {
                        list.add(buildDto(lesson, courseMap, courseGroupMap, coverMap, lessonTeacherMap, courseTeacherMap, 
                                         courseType, lessonCountMap, videoLessonMap,liveRoomMap));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Every lesson passed in must have its courseId in courseMap, or the name lookup throws.
     * myCourseList keeps this rule because it queries lessons only for courseMap's keys. The maps
     * that are not used by the given courseType may be null.
     */
    private CourseLessonRespDto buildDto(OrgClassLesson lesson, Map<Long, OrgCourse> courseMap,
            Map<Long, String> courseGroupMap, Map<Long, String> coverMap, Map<Long, String> lessonTeacherMap,
            Map<Long, List<String>> courseTeacherMap, Integer courseType, Map<Long, Integer> lessonCountMap,
            Map<Long, WxVideoLessonView> videoLessonMap, Map<Long, WxLiveRoom> liveRoomMap) {
        CourseLessonRespDto dto = new CourseLessonRespDto();
        dto.setCourseType(courseType);
        dto.setCourseId(lesson.getCourseId());
        dto.setCourseName(courseMap.get(lesson.getCourseId()).getName());
        dto.setCoverId(courseMap.get(lesson.getCourseId()).getCover());
        // The course's own cover URL is used only when the course has a cover and coverMap holds
        // an entry for it. Otherwise the fixed default image is set.
        if (courseMap.get(lesson.getCourseId()).getCover() != null && coverMap != null && coverMap.containsKey(courseMap.get(lesson.getCourseId()).getCover().longValue())) {
            dto.setCoverUrl(coverMap.get(courseMap.get(lesson.getCourseId()).getCover().longValue()));
        }else{
            dto.setCoverUrl("https://images.example/default-cover.png");
        }
        dto.setLessonId(lesson.getId());
        dto.setLessonName(lesson.getName());
        // The group name stays null when the course belongs to no known group.
        dto.setGroupName(courseGroupMap.get(lesson.getCourseId()));
        if(lessonCountMap != null && lessonCountMap.containsKey(lesson.getCourseId())) {
            dto.setCount(lessonCountMap.get(lesson.getCourseId()));
        }
        if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_LIVE.getCode().intValue()) {
            // For live lessons, an unknown teacher becomes an empty string. The duration is the
            // minute difference between the lesson's start and end.
            dto.setTeacherName(lessonTeacherMap != null && lessonTeacherMap.containsKey(lesson.getId())?lessonTeacherMap.get(lesson.getId()):"");
            dto.setStart(lesson.getStartTime());
            dto.setEnd(lesson.getEndTime());
            dto.setDuration(DateUtil.getMinuteDiff(lesson.getStartTime(), lesson.getEndTime()));
            if(liveRoomMap != null && liveRoomMap.containsKey(lesson.getId())) {
                WxLiveRoom liveRoom = liveRoomMap.get(lesson.getId());
                Date now = new Date();
                // The room status comes from the room's own times compared with now. A future
                // start gives NOT_BEGIN. Otherwise a past end gives END. Anything else, including
                // both times being null, gives ON_GOING.
                if(liveRoom.getStartTime() != null && liveRoom.getStartTime().after(now)) {
                    dto.setRoomStatus(RoomStatus.NOT_BEGIN.getCode());
                }else if(liveRoom.getEndTime() != null && liveRoom.getEndTime().before(now)) {
                    dto.setRoomStatus(RoomStatus.END.getCode());
                }else {
                    dto.setRoomStatus(RoomStatus.ON_GOING.getCode());
                }
                dto.setPlayBack(liveRoom.getPlayBack());
            }
        }else if(courseType.intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_VIDEO.getCode().intValue()) {
            // Video lessons list every teacher of the course, joined with commas.
            if(courseTeacherMap != null && courseTeacherMap.containsKey(lesson.getCourseId())) {
                dto.setTeacherName(StringUtils.join(courseTeacherMap.get(lesson.getCourseId()),","));
            }
            if(videoLessonMap != null && videoLessonMap.containsKey(lesson.getId())&& videoLessonMap.get(lesson.getId()).getLength() != null) {
                int length = videoLessonMap.get(lesson.getId()).getLength();
                // The length is divided by 60 with integer division, and anything not above 1
                // shows as 1. For example, 150 gives 2, while 90 and 30 both give 1.
                dto.setDuration(length / 60 > 1 ? (length / 60) : 1);
            }
        }
        return dto;
    }

    @Override
    public List<WxStuListRespDto> getStudentList(Long orgId, WxStuSearchDto param, PageDto pageDto) {
        // This method skips validate and checks only the org id, because it lists many students,
        // not one.
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        List<WxStuListRespDto> list = new ArrayList<>();
        // Search, enable status, lesson status, the date range and paging are all passed to one
        // DAO query. Each row is then copied field by field with readable labels for both
        // statuses.
        List<OrgStudent> studentList = orgStudentDao.getWxListByParam(orgId, param.getKey(), null, param.getEnableStatus(), param.getStatus(), param.getStart(), param.getEnd(), pageDto);
        if (CollectionUtils.isNotEmpty(studentList)) {
            for (OrgStudent orgStudent : studentList) {
                WxStuListRespDto dto = new WxStuListRespDto();
                dto.setId(orgStudent.getId());
                dto.setName(orgStudent.getName());
                dto.setNickName(orgStudent.getNickName());
                dto.setMobile(orgStudent.getMobile());
                dto.setCreateTime(orgStudent.getCreateTime());
                dto.setEnableStatus(orgStudent.getEnableStatus());
                dto.setEnableStatusStr(EnableStatus.getMsgByCode(orgStudent.getEnableStatus()));
                dto.setLessonStatus(orgStudent.getLessonStatus());
                dto.setLessonStatusStr(StudentLessonStatus.getStatus(orgStudent.getLessonStatus()).getName());
                list.add(dto);
            }
        }
        return list;
    }

    @Override
    public WxStuListRespDto getStudentCourse(Long orgId, Long studentId) {
        OrgStudent orgStudent = validate(orgId, studentId);
        // The account number, not the org id, is what both the purchase query and the course query
        // filter by.
        OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue(), "id","number");
        WxStuListRespDto data = new WxStuListRespDto();
        List<WxCourseInfoDto> courseInfos = new ArrayList<>();
        // Only successfully paid purchases of the student's userId are loaded, and only with their
        // signupPurchaseId and payTime columns.
        List<OrgSignupInfo> signupInfoList = orgSignupInfoDao.getPurchases(orgStudent.getUserId(), orgAccount.getNumber().longValue(), null, PayStatus.SUCESS.getCode(),"signupPurchaseId","payTime");
        if(CollectionUtils.isNotEmpty(signupInfoList)) {
            Map<Long, OrgSignupInfo> signupInfoMap = BaseUtils.listToMap(signupInfoList, "signupPurchaseId");
            // The signup course rows of those purchases carry the course id, the signup time and
            // the purchase id that links back to the pay time.
            List<OrgSignupCourse> signupCourseList = orgSignupCourseDao.loadByPurchaseIds(signupInfoMap.keySet(), "orgCourseId","createTime","signupPurchaseId");
            // The rows are sorted newest first by creation time, so the course list in the
            // response shows the latest signup at the top.
            Collections.sort(signupCourseList, new Comparator<OrgSignupCourse>() {
                @Override
                public int compare(OrgSignupCourse o1, OrgSignupCourse o2) {
                    return o2.getCreateTime().compareTo(o1.getCreateTime());
                }
            });
            Set<Long> courseIds = BaseUtils.getPropertiesList(signupCourseList, "orgCourseId");
            // Courses are loaded in one query for all signed-up ids. Their extra settings are
            // loaded in a second query and give the validity days.
            List<OrgCourse> courseList = orgCourseDao.getCourseList(orgAccount.getNumber().longValue(), courseIds, "", null, null, null, null, null, null, null);
            Map<Long, OrgCourse> courseMap = BaseUtils.listToMap(courseList, "id");
            Map<Long, OrgCourseExtra> extraMap = orgCourseExtraDao.queryMapByCourseIds(courseIds);
            for (OrgSignupCourse signupCourse : signupCourseList) {
                OrgCourse orgCourse = courseMap.get(signupCourse.getOrgCourseId());
                // A signup row whose course the query did not return is skipped.
                if(orgCourse != null) {
                    WxCourseInfoDto dto = new WxCourseInfoDto();
                    dto.setCourseType(orgCourse.getCourseType());
                    dto.setCourseId(orgCourse.getId());
                    dto.setCourseName(orgCourse.getName());
                    dto.setSignupTime(signupCourse.getCreateTime());
                    if(orgCourse.getCourseType().intValue() == CourseTypeEnum.COURSE_TYPE_CLASS_VIDEO.getCode().intValue() 
                            && signupInfoMap.containsKey(signupCourse.getSignupPurchaseId())) {
                        // Only video courses get an expiry. It starts at the purchase's pay time
                        // and is moved by the course's effectDays when extra settings exist.
                        // Without extra settings, the expiry equals the pay time.
                        Date expireTime = signupInfoMap.get(signupCourse.getSignupPurchaseId()).getPayTime();
                        if(extraMap != null && extraMap.containsKey(orgCourse.getId())) {
                            expireTime = DateUtil.getDiffDateTime(expireTime, extraMap.get(orgCourse.getId()).getEffectDays());
                        }
                        dto.setExpireTime(expireTime);
                    }
                    courseInfos.add(dto);
                }
            }
        }
        Map<Long, String> avatarMap = orgStudentApiService.batchGetStudentAvatarUrl(Lists.newArrayList(orgStudent));
        // The avatar map may be null, so the avatar URL is left unset in that case.
        if(avatarMap != null) {
            data.setAvatarUrl(avatarMap.get(orgStudent.getId()));
        }
        data.setId(orgStudent.getId());
        data.setName(orgStudent.getName());
        data.setMobile(orgStudent.getMobile());
        data.setCreateTime(orgStudent.getCreateTime());
        data.setCourseInfos(courseInfos);
        return data;
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void setStudentIps(Long orgId, Long studentId, String ips) {
        // validate runs before the blank check, so an invalid student is reported before a missing
        // ips value.
        OrgStudent orgStudent = validate(orgId, studentId);
        Preconditions.checkArgument(StringUtils.isNoneBlank(ips), "请填写ip段,使用逗号隔开");
        // The extension record is upserted: an existing row is reused, and otherwise a new one is
        // started with org, student, user and creation time.
        WxStudentExt wxStudentExt = wxStudentExtDao.getByStudentId(orgId, studentId);
        if(wxStudentExt == null) {
            wxStudentExt = new WxStudentExt();
            wxStudentExt.setOrgId(orgId);
            wxStudentExt.setStudentId(studentId);
            wxStudentExt.setUserId(orgStudent.getUserId());
            wxStudentExt.setCreateTime(new Date());
        }
        // The comma-separated string is stored as given, without parsing. Only updateTime changes
        // on each call.
        wxStudentExt.setIps(ips);
        wxStudentExt.setUpdateTime(new Date());
        wxStudentExtDao.saveOrUpdateWithDefaultVal(wxStudentExt);
    }

    @Override
    public String getStudentIps(Long orgId, Long studentId) {
        validate(orgId, studentId);
        WxStudentExt wxStudentExt = wxStudentExtDao.getByStudentId(orgId, studentId);
        // The result is an empty string when the student has no extension record. When a record
        // exists, its stored value is returned as is.
        String ips = "";
        if(wxStudentExt != null) {
            ips = wxStudentExt.getIps();
        }
        return ips;
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void switchStatus(Long orgId, Long studentId, Integer status) {
        OrgStudent orgStudent = validate(orgId, studentId);
        // The status must be a known EnableStatus code. Setting the status the student already has
        // is rejected with a message naming that status.
        Preconditions.checkArgument(EnableStatus.getByCode(status) != null, "状态参数错误");
        if(orgStudent.getEnableStatus().intValue() == status.intValue()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学员状态为"+EnableStatus.getMsgByCode(status));
        }
        orgStudent.setEnableStatus(status);
        orgStudent.setUpdateTime(new Date());
        // This write uses update with named columns instead of updateWithDefaultVal, and touches
        // only enableStatus and updateTime.
        orgStudentDao.update(orgStudent, "enableStatus","updateTime");
    }

    @Override
    public OrgStudent getByMobile(Long orgId, String mobile) {
        // Only the org id is checked. The DAO result, which may be null, is returned without the
        // deletion or membership checks done in validate.
        Preconditions.checkArgument(orgId != null && orgId > 0,"orgId is illegal");
        OrgStudent orgStudent = orgStudentDao.getStudentByMobileAndOrgId(orgId, mobile);
        return orgStudent;
    }
    
    /**
     * Maps each cover storage id to a URL. A stored attach_url is preferred, and otherwise a URL
     * is built from fid, mimetype and sn. An empty id collection or an empty storage map gives an
     * empty map.
     */
    Map<Long, String> cacheCoverUrl(Collection<Long> ids) {
        Map<Long, String> cache = new HashMap<Long, String>();
        if (CollectionUtils.isNotEmpty(ids)) {
            Map<Long,Storage> storageMap = storageDao.getStorageMapByIds(ids);
                if (storageMap != null && storageMap.size() > 0) {
                    for (Number id : ids) {
                        if (id != null && storageMap.containsKey(id.longValue())) {
                            Storage storage = storageMap.get(id.longValue());
                            if (StringUtils.isNotBlank(storage.getAttach_url())) {
                                cache.put(id.longValue(), storage.getAttach_url());
                            } else {
                                cache.put(id.longValue(), StorageUtil.constructUrl(storage.getFid(),storage.getMimetype(), storage.getSn()));
                            }
                        } else {
                            cache.put(0L, "https://images.example/default-cover.png");
                        }
                    }
                } 
        }
        return cache;
    }
    
    /**
     * Maps each course id to its group names joined with "/". The names are collected into a
     * HashSet, so equal names collapse and their order is not fixed. Courses with no known group
     * are left out of the result.
     */
    private Map<Long, String> cacheCourseGroupMap(Long orgId, Collection<Long> courseIds) {
        Map<Long, String> cache = new HashMap<Long, String>();
        if (CollectionUtils.isNotEmpty(courseIds)) {
            Map<Long, Set<Integer>> courseGroupMap = orgCourseGroupRelateDao.getCourseGroupMap(courseIds);
            if (courseGroupMap != null && courseGroupMap.size() > 0) {
                // All groups of the organisation are loaded once and matched by id, instead of
                // loading one group per course.
                List<OrgCourseGroup> groupList = orgCourseGroupDao.getOrgCourseGroupList(orgId.intValue());
                if (CollectionUtils.isNotEmpty(groupList)) {
                    Map<Integer, OrgCourseGroup> groupMap = BaseUtils.listToMap(groupList,"id"); 
                    for (Long courseId : courseGroupMap.keySet()) {
                        Set<Integer> groupIds = courseGroupMap.get(courseId);
                        Set<String> groupNames = new HashSet<>();
                        if (CollectionUtils.isNotEmpty(groupIds)) {
                            for (Integer groupId : groupIds) {
                                if (groupMap.containsKey(groupId)) {
                                    groupNames.add(groupMap.get(groupId).getName());
                                }
                            }
                        }
                        if (CollectionUtils.isNotEmpty(groupNames)) {
                            cache.put(courseId, StringUtils.join(groupNames, "/"));
                        }
                    }
                }
            }
        }
        return cache;
    }
    
    /**
     * Resolves lesson id to teacher id, then teacher id to real name, in two batched queries.
     * Lessons whose teacher has no name in the second map are left out.
     */
    private Map<Long, String> cacheLessonTeacherMap(Long orgId, Collection<Long> lessonIds) {
        Map<Long, String> cache = new HashMap<Long, String>();
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            Map<Long, Long> lessonTeacherMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
            Map<Long, String> teacherMap = teacherDao.getTeacherRealNameMap(Sets.newHashSet(lessonTeacherMap.values()));
            for(Long lessonId : lessonTeacherMap.keySet()) {
                if(teacherMap.containsKey(lessonTeacherMap.get(lessonId))) {
                    cache.put(lessonId, teacherMap.get(lessonTeacherMap.get(lessonId)));
                }
            }
            return cache;
        }
        return cache;
    }
    
    /**
     * The organisation is checked first, so a deleted organisation fails even for a valid student.
     */
    private OrgStudent validate(Long orgId, Long studentId) {
        Preconditions.checkArgument(orgId != null && orgId > 0,"orgId is illegal");
        Preconditions.checkArgument(studentId != null && studentId > 0,"studentId is illegal");
        OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue());
        if(orgAccount == null || orgAccount.getIsDel().intValue() == BizConf.TRUE.intValue()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构不存在或已被删除");
        }
        // The student is loaded by id alone. Membership is checked afterwards, so a live student
        // of another organisation gets STUDENT_NOT_IN_ORG rather than STUDENT_NOT_EXIST.
        OrgStudent orgStudent = orgStudentDao.getById(studentId);
        if(orgStudent == null || orgStudent.getDelStatus().intValue() == DeleteStatus.DELETED.getValue()) {
            throw new BussinessException(WxErrorCode.STUDENT_NOT_EXIST);
        }
        if(orgStudent.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(WxErrorCode.STUDENT_NOT_IN_ORG);
        }
        return orgStudent;
    }
}
