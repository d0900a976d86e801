/*
 * Manages an organisation's courses (classes and one-to-one courses): listing and searching them,
 * creating and editing them, changing their colour, status, full flag and finish state, and
 * building detail and lesson views from them. Course rows are keyed by the organisation account's
 * number rather than the organisation id, so most methods first resolve the id through
 * getOrgNumber and treat a null number as "no organisation". saveOrUpdateCourse writes the course
 * row first, because the teacher links, group links, cover photo, consume rule and final course
 * number all need the generated id. Display helpers share getCourseIdTeacherNamesMap for teacher
 * names and getCoverUrl or constructUrl for image URLs. The class keeps no mutable state of its
 * own; all data lives behind the injected DAOs and services.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.CourseFinishStatus;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.constants.OrgCourseStatus;
import com.ixtavan.tianxiao.dal.addressbook.dao.TXAddressBookDao;
import com.ixtavan.tianxiao.dal.addressbook.po.TXAddressBook;
import com.ixtavan.tianxiao.dal.constant.ChargeType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCoursePhotoDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCoursePhoto;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.AuditStatus;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonConflictDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTimeSpanDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgTimeSpan;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.dal.util.SerialNumberUtil;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.course.constant.CourseErrorCode;
import com.ixtavan.tianxiao.sal.course.constant.FullEnrollStatus;
import com.ixtavan.tianxiao.sal.course.constant.LessonWay;
import com.ixtavan.tianxiao.sal.course.dto.OrgClassLessonDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseDetailResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseQueryResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.request.OrgRecommendCourseRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgCourseGroupDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgTimeSpanDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.enums.CourseConsumeRuleEnum;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseConsumeRuleService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseGroupRelateService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseGroupService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAddressBookService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.impl.RequestSourceDesc;
import com.ixtavan.tianxiao.sal.organization.utils.DataAuthority;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.date.TimeStamp;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton service; every field is an injected collaborator, so concurrent calls share
 * only the DAOs and services behind these fields.
 */
@Service
public class OrgCourseServiceImpl implements OrgCourseService {
    private static final Logger log = LoggerFactory.getLogger(OrgCourseServiceImpl.class);

    /**
     * Number of colours that the course.colors property is expected to hold; getCourseColors only
     * logs a warning on a mismatch and still returns whatever list it read.
     */
    private static final int TOTAL_COURSE_COLOR_COUNT = 35;
    /**
     * Lesson-to-teacher links, read by buildLessonInfo to find a lesson's teacher and by
     * selectCourse to filter lessons by teacher.
     */
    @Resource
    OrgTeacherLessonDao orgTeacherLessonDao;
    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private OrgCourseTeacherDao orgCourseTeacherDao;

    @Resource
    private TeacherDao teacherDao;

    @Resource
    private CoursePurchaseDao coursePurchaseDao;

    @Resource
    private OrgAccountDao orgAccountDao;
    
    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;
    
    @Resource
    private OrgStudentDao orgStudentDao;
    
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    
    @Resource
    private StorageDao storageDao;
    
    @Resource
    private OrgTimeSpanDao orgTimeSpanDao;
    
    @Resource
    private OrgInfoDao orgInfoDao;
    
    @Resource
    private AreaDao areaDao;
    
    @Resource
    private OrgCourseGroupRelateDao orgCourseGroupRelateDao;
    
    @Resource
    private OrgCourseGroupService orgCourseGroupService;
    
    @Resource 
    private OrgCourseGroupRelateService orgCourseGroupRelateService;
    
    @Resource 
    private UserDao userDao;
    
    @Resource
    private CourseTeacherService courseTeacherService;
    
    @Autowired 
    private OrgCourseGroupDao orgCourseGroupDao;
    
    @Autowired 
    private OrgCoursePhotoDao orgCoursePhotoDao;

    @Resource
    private OrgCourseConsumeRuleService orgCourseConsumeRuleService;
    
    @Resource
    private TXCommonRuleService tXCommonRuleService;
    
    @Resource
    private OrgLessonConflictDao orgLessonConflictDao;

    @Resource
    private Environment environment;
    
    @Resource
    private TxAccountPermissionService txAccountPermissionService;
    @Resource
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    /**
     * Same DAO type as orgCourseTeacherDao; getEnrolledOrgCourses reads the teacher's own course
     * ids through this field.
     */
    @Autowired
    private OrgCourseTeacherDao courseTeacherDao;
    
    /**
     * 校验时间, 分钟必须是5的整数倍, 秒只有为0的情况下才成立
     */
    private static boolean checkTime(String start, String end) {
        // Parses both strings with TimeStamp; the order check compares hour, then minute, and
        // ignores seconds, because seconds must be zero anyway. Equal start and end times pass.
        // Examples: 10:55 to 10:50 fails the order check, 10:52 to 11:00 fails the step check, and
        // 10:50:30 fails the seconds check. The method returns true or throws; it never returns
        // false.
        TimeStamp startTime = TimeStamp.parse(start);
        TimeStamp endTime = TimeStamp.parse(end);
        if (startTime.getHour() > endTime.getHour()
                || (startTime.getHour() == endTime.getHour() && startTime.getMinute() > endTime.getMinute())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "开始时间 大于 结束时间");
        }
        if (startTime.getMinute() % 5 != 0 || endTime.getMinute() % 5 != 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "分钟不是5的整数倍");
        }
        if (startTime.getSecond() != 0 || endTime.getSecond() != 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "秒必须为0");
        }
        return true;
    }
    @Autowired
    private OrgCourseRoomDao orgCourseRoomDao;
    
    @Autowired 
    private OrgClassRoomDao orgClassRoomDao;

    @Autowired
    private TXAddressBookService txAddressBookService;

    @Autowired
	private TXAddressBookDao txAddressBookDao;

    /**
     * Loads only the number column of the account, narrowing the id to int for the DAO. It returns
     * null both when the account is missing and when its number is null, and callers use null to
     * mean that no organisation exists.
     */
    private Long getOrgNumber(Long orgId) {
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), new String[] { "number" });
        if (account == null) {

            return null;
        }
        Integer number = account.getNumber();

        return number != null ? Long.valueOf(number) : null;
    }

    @Override
    @Transactional(readOnly = true)
    public List<OrgCourseQueryResponseDto> getOrgCourses(@NonNull Long orgId, String key, PageDto pageDto) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        return getOrgCourses(orgId, key, OrgCourseStatus.IN_PROGRESS.getCode(), CourseTypeEnum.IS_COURSE_TRUE.getCode(), null,
                null, null, null, pageDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Long, String> getOrgCourseNames(Long orgId, String key, Integer status, Integer isCourse, Integer isClass,
            Integer courseType,
            Integer chargeUnit,
            Integer arrangeLesson,
            PageDto pageDto) {
        // The DAO is asked to load only the id and name columns, which is all the id-to-name map
        // needs.
        Long orgNumber = getOrgNumber(orgId);
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumber(orgNumber, key, status, isCourse, isClass, courseType, chargeUnit, arrangeLesson, pageDto,
                "id",
                "name");
        return CollectorUtil
                .collectMap(orgCourses, (OrgCourse orgCourse) -> orgCourse.getId(), (OrgCourse orgCourse) -> orgCourse.getName());
    }

    @Override
    @Transactional(readOnly = true)
    public List<OrgCourseQueryResponseDto> getOrgCourses(Long orgId, String key, Integer status, Integer isCourse,
            Integer isClass,
            Integer courseType,
            Integer chargeUnit,
            Integer arrangeLesson,
            PageDto pageDto) {
        // Courses are stored under the org number, so the id is converted first; an unknown
        // organisation yields an empty list instead of an error.
        Long orgNumber = getOrgNumber(orgId);
        if (orgNumber == null) {
            // 没有机构的场合 return空
            return Lists.newArrayList();
        }
        List<OrgCourseQueryResponseDto> courseQueryResponseDtos = new ArrayList<>();

        // The page is applied by the DAO here, so all the lookups below cover only the current
        // page of courses.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumber(orgNumber, key, status, isCourse, isClass, courseType, chargeUnit, arrangeLesson, pageDto);
        Set<Long> courseIds = new HashSet<>();
        if (CollectionUtils.isNotEmpty(orgCourses)) {
            for (OrgCourse orgCourse : orgCourses) {
                courseIds.add(orgCourse.getId());
                // A course that has no colour yet gets a random one from the configured palette,
                // and it is saved at once so that the course keeps the same colour in later
                // listings.
                if (StringUtils.isEmpty(orgCourse.getColor())) {
                    orgCourse.setColor(getNextRandomColor());
                    orgCourseDao.saveOrUpdate(orgCourse);
                }
            }

            // Lesson counts, rooms and teacher names are each fetched once for the whole page and
            // joined by course id below, instead of being queried per course.
            Map<Long, List<String>> courseIdTeacherIdMap = getCourseIdTeacherNamesMap(courseIds);
            Map<Long, Integer> arrangeMap = orgClassLessonDao.getCourseLessonCount(orgId, courseIds, null, null, null);
            // Same count query as the line above, with the current time as the last argument; this
            // count becomes lessonFinish, while the unbounded count becomes lessonCount.
            Map<Long, Integer> finishMap = orgClassLessonDao.getCourseLessonCount(orgId, courseIds, null, null, new Date());
            Map<Long, List<OrgCourseRoom>> orgCourseRoomMap = orgCourseRoomDao.getCourseRoomMap(orgId, courseIds);
            Set<Long> roomIds = Sets.newHashSet();
            for(List<OrgCourseRoom> list : orgCourseRoomMap.values()) {
            	roomIds.addAll(list.stream().map(orgCourseRoom -> orgCourseRoom.getRoomId()).collect(Collectors.toSet()));
            }
            
            // Loads only the columns needed for names and keeps rooms that are neither deleted nor
            // recycled, so links to removed rooms contribute no name.
            Map<Long, OrgClassRoom> orgClassRoomMap = CollectorUtil.collectMap(
            		orgClassRoomDao.getByIds(roomIds, "id", "roomName", "delStatus", "recycleStatus").stream().filter( orgClassRoom -> ( 
            				!orgClassRoom.isDelStatus() && orgClassRoom.getRecycleStatus() == DeleteStatus.NORMAL.getValue()
            				))
            		.collect(Collectors.toList()),
            		(OrgClassRoom classRoom) -> classRoom.getId());
            
            Map<Long, String> courseRoomNameMap = Maps.newHashMap();
            for(Long courseId : courseIds) {
            	List<String> names = Lists.newArrayList();
            	List<OrgCourseRoom> rooms = orgCourseRoomMap.get(courseId);
            	if(CollectionUtils.isNotEmpty(rooms)) {
            		for(OrgCourseRoom courseRoom : rooms) {
            			OrgClassRoom classRoom = orgClassRoomMap.get(courseRoom.getRoomId());
            			if(null != classRoom) {
            				names.add(classRoom.getRoomName());
            			}
            		}
            	}
            	if(CollectionUtils.isNotEmpty(names)) {
            		// Joins the live room names with commas, e.g. rooms A101 and B2 give
            		// "A101,B2"; a course with no live room gets no entry and falls back to ""
            		// when the DTO is built.
            		courseRoomNameMap.put(courseId, names.stream().reduce((s,s2) -> s + "," + s2).orElse(""));
            	}
            }
            for (OrgCourse orgCourse : orgCourses) {
                OrgCourseQueryResponseDto courseQueryResponseDto = new OrgCourseQueryResponseDto();
                fillCourseQueryResponseDto(courseIdTeacherIdMap, orgCourse, courseQueryResponseDto);
                // Counts default to 0 for courses that have no lessons, since the count maps
                // contain only courses that have rows.
                courseQueryResponseDto
                        .setLessonCount(arrangeMap.getOrDefault(courseQueryResponseDto.getOrgCourseId(), 0));
                courseQueryResponseDto.setLessonFinish(finishMap.getOrDefault(courseQueryResponseDto.getOrgCourseId(), 0));
                courseQueryResponseDto.setRoomName(courseRoomNameMap.getOrDefault(courseQueryResponseDto.getOrgCourseId(), ""));
                courseQueryResponseDtos.add(courseQueryResponseDto);
            }
        }
        return courseQueryResponseDtos;
    }

    @Override
    public void assign(Long orgId, List<Long> courserIds, Long cascadeId) {
        // Every course in the id list must belong to the given organisation; a single foreign
        // course throws PermissionException, and courses earlier in the list have already been
        // updated by then.
        List<OrgCourse> orgCourses = orgCourseDao.getByIds(courserIds);
        OrgAccount orgAccount = orgAccountDao.getById(orgId);
        Preconditions.checkArgument(orgCourses != null && orgCourses.size() > 0, "org course is null" + courserIds);
        Preconditions.checkArgument(orgAccount != null, "org account is null" + orgId);
        log.debug("course assign = orgaccount={},orgCourses={}", orgAccount, orgCourses);
        for (OrgCourse orgCourse : orgCourses) {
            if (orgCourse.getOrgNumber().longValue() != orgAccount.getNumber().longValue()) {
                throw new PermissionException();
            } else {
                // A null cascade id is stored as 0; otherwise it is narrowed to int to match the
                // column type.
                orgCourse.setCascadeId(cascadeId == null ? 0 : cascadeId.intValue());
                orgCourseDao.update(orgCourse);
            }
        }

    }

    @Override
    @Transactional(readOnly = true)
    @DataAuthority(resourceTypes = {RequestSourceDesc.COURSE_LIST})
    public List<OrgCourseQueryResponseDto> getEnrolledOrgCourses(@NonNull Long orgId, String key, PageDto pageDto) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }

        // Resolves the org number and returns an empty list when the organisation is unknown,
        // logging the null number.
        Long orgNumber = getOrgNumber(orgId);
        if (orgNumber == null) {
            // 没有机构的场合 return空
            log.error("orgNumber = {}", orgNumber);
            return Lists.newArrayList();
        }
        log.info("getOrgCourses orgNumber {}", orgNumber);
        // Asks whether the current role may see every course in the list; the Class array must
        // match this method's parameter types so that the lookup finds this method.
        boolean canAccess = RequestSourceDesc.COURSE_LIST.canAccess("getEnrolledOrgCourses", getClass(),
                new Class[] { Long.class, String.class, PageDto.class});
        
        List<Long> cascadeIds = null;
        // Without full access the course query is limited to the caller's own cascade id, which
        // comes from the request context.
        if (!canAccess) {
            log.info("{} need dataAuthority filter ", RequestSourceDesc.COURSE_LIST.getAccountRoleType());
            cascadeIds = new ArrayList<>();
            cascadeIds.add(Long.valueOf(TianxiaoMContext.getTXCascadeId()));
        }

        // Only rows flagged as classes are fetched here, and no page is passed: paging happens in
        // memory further down, after filtering.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByCascadeIds(orgNumber, cascadeIds, key, null, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);

        String mobile = "";
        List<Long> courseIds = new ArrayList<>();
        
        // A null or zero cascade id is treated as the main account, whose mobile comes from the
        // organisation account when that account is not deleted; any other cascade id takes its
        // mobile from its credential row.
        Integer cascadeId = TianxiaoMContext.getTXCascadeId();
        if (cascadeId == null || cascadeId == 0) {
            OrgAccount accountById = orgAccountDao.getAccountById(orgId.intValue());
            if (accountById != null && accountById.getIsDel() == DeleteStatus.NORMAL.getValue()) {
                mobile = accountById.getMobile();
            }
        } else {
            Map<Integer, TXCascadeCredential> txCascadCredentialListByCascdeIds = txCascadeCredentialDao.getTxCascadeNameAndAvatar(Arrays.asList(cascadeId));
            TXCascadeCredential txCascadeCredential = txCascadCredentialListByCascdeIds.get(cascadeId);
            if (txCascadeCredential != null) {
                mobile = txCascadeCredential.getMobile();
            }
        }
        // When the caller's mobile matches a teacher of this organisation, the courses that
        // teacher (the first match) teaches are added, even if the cascade filter above excluded
        // them.
        if (GenericsUtils.notNullAndEmpty(mobile)) {
            List<OrgTeacher> teacherByMobileAndOrgId = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, mobile,null);
            log.info("find all orgTeachers are:{} ", teacherByMobileAndOrgId);
            if (GenericsUtils.notNullAndEmpty(teacherByMobileAndOrgId)) {
                OrgTeacher orgTeacher = teacherByMobileAndOrgId.get(0);
                log.info("find all orgTeacher is:{} ", orgTeacher);
                Long userId = orgTeacher.getUserId();
                courseIds.addAll(courseTeacherDao.getTeacherCourseIds(userId, null));
            }
        }
        if (courseIds != null && courseIds.size() > 0) {
            if (orgCourses != null && orgCourses.size() > 0) {
                // Appends to the list the DAO returned, filtered by the same search key, so a
                // course can appear twice at this point; the map below removes such repeats.
                orgCourses.addAll(orgCourseDao.searchByNameAndIds(courseIds, key));
            } else {
                orgCourses = orgCourseDao.searchByNameAndIds(courseIds, key);
            }
        }

        List<OrgCourse> result = new ArrayList<>();
        if (orgCourses != null && !orgCourses.isEmpty()) {
            //去重
            Map<Long, OrgCourse> courseMap = com.ixtavan.commons.lang.utils.collection.CollectionUtils.extractMap(orgCourses,
                    new com.ixtavan.commons.lang.utils.collection.CollectionUtils.Extracter<Long, OrgCourse>() {
                @Override
                public Long extract(OrgCourse orgCourse) {
                    return orgCourse.getId();
                }
            });
            // Only courses that have at least one student-course row reach the result;
            // addedCourseIds keeps a course from being added once per student.
            List<OrgStudentCourse> courses = orgStudentCourseDao.getOrgCourseByOrgId(orgId, courseMap.keySet(), null);
            Set<Long> addedCourseIds = new HashSet<>();
            for (OrgStudentCourse course : courses) {
                if (courseMap.get(course.getCourseId()) != null && addedCourseIds.add(course.getCourseId())) {
                    result.add(courseMap.get(course.getCourseId()));
                }
            }
            log.info("Result size=" + result.size());
            if (result.size() < 1) {
                return Collections.emptyList();
            }
            // The total count is set to the size of the filtered list before paging, so the caller
            // sees the full count while getting one page; pageDto must be non-null once any course
            // survives.
            pageDto.setCount(result.size());
            // Sorts newest first by id, so pages are stable between calls.
            Collections.sort(result, new Comparator<OrgCourse>() {

                @Override
                public int compare(OrgCourse o1, OrgCourse o2) {
                    return (int) (o2.getId() - o1.getId());
                }
            });
            // Pages in memory with 1-based page numbers: with 25 courses and a page size of 10,
            // page 2 gives indexes 10 to 19, and page 4 clamps both bounds to 25 and returns an
            // empty page.
            int start = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
            int end = pageDto.getPageNum() * pageDto.getPageSize();
            result = result.subList(Math.min(start, result.size()), Math.min(end, result.size()));
            List<OrgCourseQueryResponseDto> courseQueryResponseDtos = new ArrayList<>();

            if (CollectionUtils.isNotEmpty(result)) {
                for (OrgCourse orgCourse : result) {
                    // The enrolled view builds its DTOs straight from the entity, without the
                    // teacher names, room names or lesson counts that getOrgCourses adds.
                    OrgCourseQueryResponseDto courseQueryResponseDto = OrgCourseQueryResponseDto.getInstanceByOrgCourse(orgCourse);
                    courseQueryResponseDtos.add(courseQueryResponseDto);
                }
            }
            return courseQueryResponseDtos;
        }
        return Collections.emptyList();
    }

    /**
     * Copies the display fields, looks up the cover URL (one storage query per course), and sets
     * teacherName only when the course has teacher names.
     */
    private void fillCourseQueryResponseDto(Map<Long, List<String>> courseIdTeacherIdMap,
            OrgCourse orgCourse,
            OrgCourseQueryResponseDto courseQueryResponseDto) {
        courseQueryResponseDto.setCourseName(orgCourse.getName());
        courseQueryResponseDto.setOrgCourseId(orgCourse.getId());
        courseQueryResponseDto.setColor(orgCourse.getColor());
        courseQueryResponseDto.setOrgCourseNumber(orgCourse.getNumber());
        courseQueryResponseDto.setOriginPrice(orgCourse.getPrice());
        courseQueryResponseDto.setCoverUrl(getCoverUrl(orgCourse));

        List<String> teacherNames = courseIdTeacherIdMap.get(orgCourse.getId());
        StringBuffer sb = new StringBuffer();

        // Skips blank names and strips the trailing comma, e.g. ["Li", " ", "Wang"] gives
        // "Li,Wang"; when every name is blank the result is "".
        if (CollectionUtils.isNotEmpty(teacherNames)) {
            for (String s : teacherNames) {
                if (StringUtils.isNotBlank(s)) {
                    sb.append(s);
                    sb.append(",");
                }
            }
            String teacherNameString = sb.toString();
            if (teacherNameString.length() > 0) {
                teacherNameString = teacherNameString.substring(0, teacherNameString.length() - 1);
            }
            courseQueryResponseDto.setTeacherName(teacherNameString);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Long, List<String>> getCourseIdTeacherNamesMap(Collection<Long> courseIds) {
        // Loads all teacher links of the given courses in one query, then all the real names in a
        // second query.
        List<OrgCourseTeacher> orgCourseTeachers = orgCourseTeacherDao.getOrgCourseTeacher(courseIds, null);
        if (CollectionUtils.isNotEmpty(orgCourseTeachers)) {
            Map<Long, List<String>> result = Maps.newHashMap();
            Set<Long> teacherIds = Sets.newHashSet();
            for (OrgCourseTeacher orgCourseTeacher : orgCourseTeachers) {
                teacherIds.add(orgCourseTeacher.getUserId());
            }
            Map<Long, String> teacherNames = teacherDao.getTeacherRealNameMap(teacherIds);
            for (OrgCourseTeacher orgCourseTeacher : orgCourseTeachers) {
                Long courseId = orgCourseTeacher.getOrgCourseId();
                // A course that has links gets a list even when none of its teachers has a name,
                // so the list can be empty; courses without any link are absent from the map.
                if (!result.containsKey(courseId)) {
                    result.put(courseId, Lists.<String>newArrayList());
                }
                String name = teacherNames.get(orgCourseTeacher.getUserId());
                if (name != null) {
                    result.get(courseId).add(name);
                }
            }
            log.info("courseIds:{}, teacherNames:{}", courseIds, teacherNames);
            return result;
        }
        // The immutable empty map is returned when no course has a teacher; callers only read it.
        return Collections.<Long, List<String>>emptyMap();
    }

    @Override
    @Transactional(readOnly = true)
    public List<OrgCourseQueryResponseDto> getLatestOrgCourses(Long orgId, PageDto pageDto) {
        log.info("getOrgLatestCourses-->orgId {}", orgId);
        List<OrgCourseQueryResponseDto> courseQueryResponseDtos = new ArrayList<>();
        // Course ids come from recent purchases of the organisation, in the order the purchase DAO
        // returns them.
        List<Long> courseIds = coursePurchaseDao.getLatestdPurchaseCourseIdsList(orgId);

        if (CollectionUtils.isEmpty(courseIds)) {
            log.info("get no courses id");
            return Collections.emptyList();
        }
        // Only the page size is used: the DAO returns at most that many courses, in the order of
        // the id list, and the page number is ignored.
        List<OrgCourse> orgCourses = orgCourseDao.getByIdsOrderByIn(courseIds, pageDto.getPageSize());
        if (CollectionUtils.isEmpty(orgCourses)) {
            log.info("get no courses ids={}", courseIds);
            return Collections.emptyList();
        }
        // Org_course表中的这些课程查询出来是有序的，与courseIds的值一一对应。
        if (CollectionUtils.isNotEmpty(orgCourses)) {
            // Teacher names are fetched for every purchased id, not only for the courses kept on
            // this page.
            Map<Long, List<String>> courseIdTeacherIdMap = getCourseIdTeacherNamesMap(courseIds);
            for (OrgCourse orgCourse : orgCourses) {
                OrgCourseQueryResponseDto courseQueryResponseDto = new OrgCourseQueryResponseDto();
                fillCourseQueryResponseDto(courseIdTeacherIdMap, orgCourse, courseQueryResponseDto);
                courseQueryResponseDtos.add(courseQueryResponseDto);
            }
        }
        return courseQueryResponseDtos;
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getCourseColors() {
        // 获取属性文件
        String colors = PropertiesReader.getValueNoCache("erp.properties", "course.colors");
        // The palette is one comma-separated string; entries are not trimmed, so spaces after the
        // commas become part of the colour values.
        String[] colorsArray = colors.split(",");
        // 检查颜色数量
        if (colorsArray.length != TOTAL_COURSE_COLOR_COUNT) {
            log.warn("course colors count = {}", colorsArray.length);
        }
        return Lists.newArrayList(colorsArray);
    }

    /**
     * Picks uniformly from the palette that is read fresh on each call; the same colour can be
     * handed to several courses.
     */
    private String getNextRandomColor() {
        List<String> colors = getCourseColors();
        Random rand = new Random();
        return colors.get(rand.nextInt(colors.size()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeCourseColor(@NonNull Long orgId, @NonNull Long courseId, @NonNull String color) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (courseId == null) {
            throw new NullPointerException("courseId");
        }
        if (color == null) {
            throw new NullPointerException("color");
        }
        // Only the shape is checked, a leading '#' and 7 characters in all, so "#1A2B3C" passes
        // and "#FFF" is rejected; the characters after '#' are not checked as hex digits.
        if (color.startsWith("#") && color.length() == 7) {
            // The org number goes to the DAO together with the course id, so the change is bound
            // to the caller's organisation.
            orgCourseDao.changeCourseColor(getOrgNumber(orgId).intValue(), courseId, color);
        } else {
            log.error("color = {} 格式不对 ", color);
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "wrong color format.");
        }
    }
    
    private boolean isCourseDuplicate(OrgCourseInfoDto course, boolean updateRepeate) {
    	if(updateRepeate) {
    		return false;
    	}
    	return false;
    }

    /**
     * Creates a course when courseId is absent or not positive, otherwise updates it; doDel allows
     * removing teachers who are missing from the request, and the whole method runs in one
     * transaction that rolls back on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long saveOrUpdateCourse(Long orgId, OrgCourseInfoDto course, boolean doDel, boolean updateRepeate) {
        log.info("orgId={}, course={}", orgId, course);
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId illegal.");
        Preconditions.checkArgument(course != null, "course == null");
        Preconditions.checkArgument(StringUtils.isNotBlank(course.getCourseName()), "课程名不能为空!");
        // A price of zero is allowed; only null and negative prices are rejected.
        Preconditions.checkArgument(course.getCoursePrice() != null && course.getCoursePrice() >= 0, "课程价格必须>=0");

        if(isCourseDuplicate(course, updateRepeate)) {
        	throw new BussinessException(CourseErrorCode.COURSE_EXSIST);
        }
        
        boolean isUpdate = course.getCourseId() != null && course.getCourseId() > 0;
        OrgCourse oldCourse = isUpdate ? orgCourseDao.getByCourseId(course.getCourseId()) : null;
        if(isUpdate) {
        	// On update, the stored course must belong to the caller's organisation; a null org
        	// number on either side is treated as a mismatch.
        	if(oldCourse != null) {
        		Long orgNumber = getOrgNumber(orgId);
        		if(orgNumber == null || oldCourse.getOrgNumber() == null
        				|| orgNumber.longValue() != oldCourse.getOrgNumber().longValue()) {
        			throw new PermissionException();
        		}
        	}
        	// For an existing one-to-one course, the schedule and capacity fields are cleared from
        	// the request, so an edit does not take them from the caller.
        	if(oldCourse != null && oldCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
        		course.setStartTime(null);
        		course.setEndTime(null);
        		course.setMaxStudent(null);
        		course.setFreq(null);
        	}
        }
        // The entity is built from the request rather than from the stored row, so on update every
        // field set here is written from the request values.
        OrgCourse orgCourse = new OrgCourse();
        orgCourse.setOrgNumber(getOrgNumber(orgId));
        orgCourse.setId(isUpdate ? course.getCourseId() : null);
        orgCourse.setBeginTime(course.getStartTime());
        orgCourse.setEndTime(course.getEndTime());
        // An existing colour is kept on update; a new course, or one without a colour, gets a
        // random palette colour.
        orgCourse.setColor(oldCourse != null && StringUtils.isNotBlank(oldCourse.getColor()) ? oldCourse.getColor() : getNextRandomColor());
        orgCourse.setCover(course.getCoverStorageId());
        orgCourse.setChargeType(course.getChargeType());
        orgCourse.setChargeUnit(course.getChargeUnit() == null ? ChargeUnit.BY_TIMES.getCode() : course.getChargeUnit());
        orgCourse.setFreq(course.getFreq());
        orgCourse.setName(course.getCourseName());
        
        orgCourse.setMaxStudent(course.getMaxStudent());
        // nanoTime is only a placeholder number to satisfy the insert; it is replaced by an
        // id-based number once the row has an id.
        orgCourse.setNumber(System.nanoTime());
        orgCourse.setIsDel(course.getIsDel());
        orgCourse.setSubjectId(0);
        // A new course without an explicit status starts offline; an update always takes the
        // request's status, even when it is null.
        if(isUpdate || course.getStatus() != null) {
            orgCourse.setStatus(course.getStatus());
        } else {
            orgCourse.setStatus(OrgCourseStatus.OFFLINE.getCode());//新增的课程默认下线状态
        }
        orgCourse.setVerifyStatus(AuditStatus.PASS.getValue());
        String addressStr = "";
        // Without addressDetail the free-text address is used as is; with it, the JSON is parsed
        // into an address-book entry and the stored text becomes its name and unit separated by a
        // space, e.g. "Main Campus" and "Room 3" give "Main Campus Room 3".
        if(GenericsUtils.isNullOrEmpty(course.getAddressDetail())){
        	addressStr = course.getAddress();
        }else{        
            TXAddressBookDto txAddressBookDto=null;
            try {
            	if (!GenericsUtils.isNullOrEmpty(course.getAddressDetail())) {
            		txAddressBookDto = JacksonUtil.str2Obj(course.getAddressDetail(), TXAddressBookDto.class);//地址反序列化
            	}
			} catch (IOException e) {
				e.printStackTrace();
			}
            // A parse failure is only printed, which leaves the DTO null and turns into a
            // parameter error here.
            if (txAddressBookDto == null) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "addressDetail 参数错误！");
            }
            Long addressId = txAddressBookDto.getId();
            TXAddressBook txAddressBook = txAddressBookDao.getById(addressId);
            addressStr = txAddressBookDto.getName() + " " + txAddressBookDto.getUnit();
            // The entry's last-use record is touched only when the address-book row actually
            // exists.
            if(!GenericsUtils.isNullOrEmpty(txAddressBook)){
            	txAddressBookService.changLastUse(addressId,orgId);
            }
        }
        orgCourse.setAddress(addressStr);//地址名称name+" "+地址单位unit
        orgCourse.setLessonWay(LessonWay.STU_ACTIVE.getValue());
        // The point of interest is stored as "lng,lat", e.g. 116.4 and 39.9 give "116.4,39.9";
        // getOrgCourseInfo splits this string back into numbers. With addressDetail the
        // coordinates are read from the same JSON, which is parsed a second time.
        if (GenericsUtils.isNullOrEmpty(course.getAddressDetail())) {
            Double lng = course.getLng();
            Double lat = course.getLat();
            if (lng != null && lat != null) {
                orgCourse.setOfflinePoi(lng + "," + lat);
            }
        } else {
            String str = course.getAddressDetail();
            TXAddressBookDto txAddressBookDto = null;      
            if (!GenericsUtils.isNullOrEmpty(str)) {
            	try {
					txAddressBookDto = JacksonUtil.str2Obj(str, TXAddressBookDto.class);//地址反序列化
				} catch (IOException e) {
					e.printStackTrace();
				}	
                String lng = txAddressBookDto.getLongitude();
                String lat = txAddressBookDto.getLatitude();
                if (lng != null && lat != null) {
                    orgCourse.setOfflinePoi(lng + "," + lat);
                }
            }
        }
        
        // The introduction is stored as a UTF-8 Blob; a null introduction leaves the field null,
        // which the update path below writes explicitly.
        if (course.getIntroduction() != null) {
            Blob intro = BaseUtils.strToBlob(course.getIntroduction(), "UTF-8");
            orgCourse.setIntroduction(intro);
        } else {
            orgCourse.setIntroduction(null);
        }

        // Branch, classification, room and layout ids are always written as -1 by this method.
        orgCourse.setBranchId(-1L);
        orgCourse.setClsfyId(-1L);
        orgCourse.setRoomId(-1L);
        orgCourse.setLayoutId(-1L);

        orgCourse.setPrice(course.getCoursePrice());
        orgCourse.setLessonSummary(course.getLessonSummary());
        // A null course type on update keeps the stored type unchanged, because the type cannot be
        // edited once the course exists.
        if(isUpdate) {
        	orgCourse.setCourseType(null);//不支持修改课程类型
        } else {
            // These defaults are local and only decide the course type; the entity's charge type
            // and unit were already set from the request above.
            Integer courseType = course.getCourseType();
            Integer chargeType = course.getChargeType();
            Integer chargeUnit = course.getChargeUnit();
            if(courseType == null) {
                courseType = CourseTypeEnum.COURSE_TYPE_CLASS.getCode();
            }
            if(chargeType == null) {
                chargeType = ChargeType.BY_PERIODS.getCode();
            }
            if(chargeUnit == null) {
                chargeUnit = ChargeUnit.BY_TIMES.getCode();
            }
            
            // A plain class whose charge is not per period and per time becomes a new-style class.
            // E.g. type null, charge type null, unit per hour: the defaults give a plain class
            // with per-period charging, the unit is not per time, so the stored type becomes the
            // new-class type.
            if(courseType == CourseTypeEnum.COURSE_TYPE_CLASS.getCode() &&
                    (chargeType != ChargeType.BY_PERIODS.getCode() || chargeUnit != ChargeUnit.BY_TIMES.getCode())
                    ) {
                courseType = CourseTypeEnum.COURSE_TYPE_NEW_CLASS.getCode();//按课时收费的普通班变新班统一处理
            }
            
            // Plain and new-style classes are flagged as both course and class, one-to-one as
            // course only, and any other type code is rejected.
            Integer isCourse = null;
            Integer isClass = null;
            if(courseType == CourseTypeEnum.COURSE_TYPE_CLASS.getCode()) {
                isCourse = CourseTypeEnum.IS_COURSE_TRUE.getCode();
                isClass = CourseTypeEnum.IS_CLASS_TRUE.getCode();
            } else if (courseType == CourseTypeEnum.COURSE_TYPE_1v1.getCode())
            {
                isCourse = CourseTypeEnum.IS_COURSE_TRUE.getCode();
                isClass = CourseTypeEnum.IS_CLASS_FALSE.getCode();
            } else {
                if(courseType != CourseTypeEnum.COURSE_TYPE_NEW_CLASS.getCode()) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程类型参数错误");//普通班和1v1设置错误
                }
                isCourse = CourseTypeEnum.IS_COURSE_TRUE.getCode();
                isClass = CourseTypeEnum.IS_CLASS_TRUE.getCode();
            }
            
            orgCourse.setCourseType(courseType);
            orgCourse.setIsCourse(isCourse);
            orgCourse.setIsClass(isClass);
        }
        
        log.debug("orgCourse={}", orgCourse);
        if (isUpdate) {
            // The update runs with false as its second argument; when the introduction is null, a
            // second update naming only the introduction column follows, so that column is written
            // as null.
            orgCourseDao.update(orgCourse, false);
            if (orgCourse.getIntroduction() == null) {
                orgCourseDao.update(orgCourse, true, "introduction");
            }
        } else {
            // After save the entity carries the generated id, which every later step reads.
            orgCourseDao.save(orgCourse);
        }
     // 创建默认的课程耗费课时规则
       OrgCourse newCourse = orgCourseDao.getById(orgCourse.getId());
       Integer courseType = newCourse.getCourseType();
        // On update the consume rule is changed only when the request carries one, and one-to-one
        // courses may not use the TIME_0 rule.
        if(isUpdate) {
            if(course.getConsumeRule() != null) {
                if(courseType == CourseTypeEnum.COURSE_TYPE_1v1.getCode() 
                		&& course.getConsumeRule() == CourseConsumeRuleEnum.TIME_0.getValue()) {
                	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课不支持当前设置的课消规则");
                } 
                orgCourseConsumeRuleService.saveOfupdate(orgId, course.getCourseId() , course.getConsumeRule());
            }//传了规则才需要处理
        } else {
            Integer courseConsumeRuleValue = course.getConsumeRule();
            if(courseType == CourseTypeEnum.COURSE_TYPE_1v1.getCode() 
            		&& courseConsumeRuleValue != null && courseConsumeRuleValue == CourseConsumeRuleEnum.TIME_0.getValue()) {
            		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课不支持当前设置的课消规则");
            	} 
            
             // A new course without a rule takes the organisation's default, the VIP rule for
             // one-to-one courses and the general rule for the others.
             if(courseConsumeRuleValue == null) {//默认规则
            	 //获取机构课消默认 规则设置
                 TXCommonRule commonRule = tXCommonRuleService.getByOrgId(orgId.intValue());
				 //1v1 课程默认规则  关联 1v1默认规则
                if(courseType == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
                     courseConsumeRuleValue = commonRule.getVipConsumeRule();
                } else {
                     courseConsumeRuleValue = commonRule.getConsumeRule();
                }
            }
            if(orgCourse.getId() != null && orgCourse.getId() > 0) {
                orgCourseConsumeRuleService.create(orgId, orgCourse.getId(), courseConsumeRuleValue);
            }
        }
        if (orgCourse.getId() != null && orgCourse.getId() > 0) {
            // 根据课程id生成课程编号
            long number = SerialNumberUtil.generateNumber(orgCourse.getId().intValue(), 99999999, 4);
            orgCourse.setNumber(number);
            orgCourseDao.saveOrUpdate(orgCourse, "number");

            // teacherIds is a JSON array of user ids, e.g. "[12,15]"; malformed JSON rolls back
            // the whole save through the parameter error.
            if (StringUtils.isNotBlank(course.getTeacherIds())) {
                List<Long> teacherIds = null;
                try {
                    teacherIds = JacksonUtil.str2List(course.getTeacherIds(), Long.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "teacherIds 参数错误！");
                }
                log.debug("{},{}", teacherIds, course.getTeacherIds());
                List<Long> courseTeachers = orgCourseTeacherDao.getTeacherIdsByCourseId(orgCourse.getId());
                //需要删除的老师
                if(doDel && CollectionUtils.isNotEmpty(courseTeachers)) {
                    List<Long> toDelTeacherIds = findNeedDelTeacher(teacherIds, courseTeachers);
                    if(toDelTeacherIds.size() > 0 ) {//如果有需要删除的老师
                        int delResult = courseTeacherService.delTeacherFromCourseForLessonCheck(orgId, orgCourse.getId(), toDelTeacherIds);
                        if (delResult == 0) {
                            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "已经排课的老师无法删除");

                        }
                    }
                }
                //排除已经和当前班级有关系的老师然后在添加
                teacherIds.removeAll(courseTeachers);
                courseTeacherService.addTeacherToCourse(orgId, orgCourse.getId(), teacherIds);
            }
            
            // group is a JSON array of group ids; bad JSON becomes a parameter error and rolls the
            // save back.
            if(StringUtils.isNotBlank(course.getGroup())) {
                try {
                    List<Integer> grpIds = JacksonUtil.str2List(course.getGroup(), Integer.class);
                    editGroupsOfCourse(orgId, orgCourse.getId(), grpIds);
                } catch (IOException e) {
                    e.printStackTrace();
                    log.warn("{}", e);
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "group json format error!");
                }
            }

            if(course.getCoverStorageId() != null) {
                editCoursePhoto(orgCourse.getId(), course.getCoverStorageId());
            }
            return orgCourse.getId();
        } else {
            log.error("orgCourse={}", orgCourse);
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "courseId illegal.");
        }
    }

    /**
     * Returns the existing ids missing from the new list without changing either input, e.g.
     * existing [12,20] and new [12,15] give [20].
     */
    private List<Long> findNeedDelTeacher(List<Long> newTeacherList, List<Long> existingTeacherList) {
        List<Long> toDelTeacherIds = Lists.newArrayList(existingTeacherList);
        toDelTeacherIds.removeAll(newTeacherList);
        return toDelTeacherIds;
    }

    private List<Long> findNeedAddTeacher(List<Long> newTeacherList, List<Long> existingTeacherList) {
        List<Long> toAddTeacherIds = Lists.newArrayList(newTeacherList);
        toAddTeacherIds.removeAll(existingTeacherList);
        return toAddTeacherIds;
    }

    /**
     * Reuses the course's most recently added photo row, or creates one, so each save updates a
     * single cover record instead of adding rows; a storage id without a storage row stores the
     * default cover URL.
     */
    private void editCoursePhoto(Long courseId, Long storageId) {
        Preconditions.checkNotNull(courseId);
        Preconditions.checkNotNull(storageId);
        String coverUrl = getCoverUrl(storageId);
        OrgCoursePhoto photo = orgCoursePhotoDao.getLastAddPhoto(courseId);
        if(photo == null) {
            photo = new OrgCoursePhoto();
        }
        photo.setCreateTime(new Date());
        photo.setOrgCourseId(courseId);
        photo.setStorageId(storageId);
        photo.setUrl(coverUrl);
        photo.setCreateTime(new Date());
        orgCoursePhotoDao.saveOrUpdate(photo);
    }

    /**
     * Nothing changes when the organisation has no groups or when either argument is null.
     */
    private void editGroupsOfCourse(Long orgId, Long courseId, List<Integer> grpIds) {
        List<Integer> orgGrpIds = orgCourseGroupDao.getOrgCourseGroupIdList(orgId.intValue());
        if(CollectionUtils.isEmpty(orgGrpIds)) {//当前没有分组返回
            return;
        }
        if(grpIds == null || courseId == null) {//没参数或参数为空都返回！
            return;
        }

        // Drops requested ids that are not groups of this organisation; this mutates the caller's
        // list. E.g. org groups [1,2,3] and request [2,9] leave [2].
        grpIds.retainAll(orgGrpIds);
        //find existing group

        List<Integer> existGrpIds = orgCourseGroupRelateDao.getGroupIdByCourseId(courseId, CourseType.ORG_COURSE.getCode());
        //delete groups which are not in req list.
        if(CollectionUtils.isNotEmpty(existGrpIds)) {
            // Removes links to groups no longer requested, e.g. existing [1,2] and requested [2]
            // delete the link to 1.
            Collection<Integer> toDelGrpIds = Lists.newArrayList(existGrpIds);
            toDelGrpIds.removeAll(grpIds);

            orgCourseGroupRelateDao.deleteGroupOfCourse(courseId, toDelGrpIds, CourseType.ORG_COURSE.getCode());
        }
        // addCourse is called for every requested group, including groups that were already
        // linked, with 0 as its last argument.
        for(Integer gid : grpIds) {
            OrgRecommendCourseRequestDto hotCourse = new OrgRecommendCourseRequestDto();
            hotCourse.setCourseId(courseId);
            hotCourse.setCourseType(CourseType.ORG_COURSE.getCode());
            orgCourseGroupRelateService.addCourse(gid, hotCourse, 0);
        }
    }

    /**
     * The course query filters only on the org number and the is-course flag; the status argument
     * appears only in the log lines.
     */
    @Override
    @Transactional(readOnly = true)
    public List<OrgCourseDetailResponseDto> getOrgCourseList(Long orgId, int status, PageDto pageDto) {
        OrgAccount account = orgAccountDao.getById(orgId);
        List<OrgCourseDetailResponseDto> data = Lists.newArrayList();
        if(account == null) {
            return data;
        }
        List<OrgCourse> courses = orgCourseDao.getAndFilterOrgCourse(account.getNumber(), null, CourseTypeEnum.IS_COURSE_TRUE.getCode(),
        		null, null, pageDto);
        log.debug("orgId:{}, status:{}, courses:{}", orgId, status, courses);
        if(courses != null && !courses.isEmpty()) {
            //cache storage
            Map<Long, Storage> storageCache = getAndCacheStorage(courses);
            List<Long> courseIds = BaseUtils.getListFilter(courses, "id");
            //cache course teacher
            Map<Long, List<String>> teacherCache = getCourseIdTeacherNamesMap(courseIds);
            OrgCourseDetailResponseDto dto = null;
            String host = PropertiesReader.getValue("wxm", "m.server");
            String imgServer = PropertiesReader.getValue("wxm", "img.server");
            for(OrgCourse course : courses) {
                log.info("[orgCourse] is : {} ", course);
                dto = new OrgCourseDetailResponseDto();
                dto.setName(course.getName());
                dto.setNumber(course.getNumber());
                dto.setPrice(course.getPrice() + "");
                dto.setCourseId(course.getId());
                dto.setCourseType(getCourseType(course.getCourseType()));
                //first teacher name
                if(teacherCache.containsKey(course.getId()) && teacherCache.get(course.getId()).size() >0){
                		dto.setTeacherName(teacherCache.get(course.getId()).get(0));
                }else{
                	dto.setTeacherName("待定");
                }
                // A course without a cover is looked up as storage id 0, which finds no entry and
                // gives an empty preface URL.
                dto.setPreface(getImgUrl(course.getCover() == null ? 0 : course.getCover(), storageCache, imgServer));
                // The link is the m.server host followed by /course/detail/ and the course number.
                dto.setLink("{host}/course/detail/{number}"
                        .replace("{host}", host).replace("{number}", course.getNumber().toString()));
                data.add(dto);
            }
        }
        log.info("getOrgCourseList.orgId:{}, status:{}, pageDto:{}, data:{}", orgId, status, pageDto, data);
        return data;
    }
    /**
     * Converts the stored course type for this list: 2 becomes 8, and 1 or any other value becomes
     * 4.
     */
    private Integer getCourseType(Integer courseType) {
        switch(courseType) {
            case 1:
                return 4;
            case 2:
                return 8;
            default:
                return 4;
        }
    }
    private Map<Long, Storage> getAndCacheStorage(List<OrgCourse> courses) {
        // Collects the cover ids by property name, so renaming the cover field would break this
        // lookup.
        List<Long> storageIds = BaseUtils.getListFilter(courses, "cover");
        Map<Long, Storage> cache = storageDao.getStorageMapByIds(storageIds);
        log.debug("storageIds:{}, cache:{}", storageIds, cache);
        return cache;
    }

    /**
     * Returns "" when the id is not in the cache or maps to null, so missing storage gives an
     * empty URL rather than a default image.
     */
    private String getImgUrl(Long storageId, Map<Long, Storage> cache, String imgServer) {
        String url = "";
        if(cache.containsKey(storageId)) {
            Storage storage = cache.get(storageId);
            if(storage != null) {
                url = constructUrl(storage, imgServer);
            }
        }
        return url;
    }
    /**
     * Builds server + fid + "_" + sn + "." + suffix, where the suffix is the part after '/' in the
     * mime type, e.g. "image/png" gives "png", a mime type without '/' is used whole, and a blank
     * one leaves the URL ending in ".".
     */
    public String constructUrl(Storage storage, String imgServer) {
        StringBuilder sb = new StringBuilder(imgServer);
        String surfix = "";
        if(StringUtils.isNotBlank(storage.getMimetype())) {
            if(storage.getMimetype().contains("/")) {
                surfix = storage.getMimetype().split("/")[1];
            } else {
                surfix = storage.getMimetype();
            }
        }
        return sb.append(storage.getFid()).append("_").append(storage.getSn()).append(".").append(surfix).toString();
    }

    @Override
    @Transactional(readOnly = true)
    public OrgCourseDetailResponseDto getOrgCourseDetail(Long orgId, Long courseId) {
        // Returns null when the course does not exist; the orgId argument is not used to filter.
        OrgCourse course = orgCourseDao.getById(courseId);
        OrgCourseDetailResponseDto dto = null;
        if(course != null) {
            String host = PropertiesReader.getValue("wxm", "m.server");
            String imgServer = PropertiesReader.getValue("wxm", "img.server");
//            获取班级的老师
            List<Long> ids = Lists.newArrayList(course.getId());
            Map<Long, List<String>> cache =  getCourseIdTeacherNamesMap(ids);

            dto = new OrgCourseDetailResponseDto();
            // This detail view always reports the class course type, whatever type is stored.
            dto.setCourseType(CourseType.CLASS.getCode());
            dto.setName(course.getName());
            dto.setNumber(course.getNumber());
            dto.setPrice(course.getPrice() + "");
            if(cache.containsKey(course.getId()) && cache.get(course.getId()).size() > 0) {
                dto.setTeacherName(cache.get(course.getId()).get(0));
            } else {
                dto.setTeacherName("待定");
            }
            // Falls back to the default cover both when no cover is set and when its storage row
            // is missing.
            if(course.getCover() != null) {
                Storage storage = storageDao.getById(course.getCover());
                if(storage != null) {
                    dto.setPreface(constructUrl(storage, imgServer));

                } else {
                    dto.setPreface("https://img.example/default_cover.png");//默认图片
                }
            } else {
                dto.setPreface("https://img.example/default_cover.png");//默认图片
            }

            // Unlike the list view, this link has no /detail segment.
            dto.setLink("{host}/course/{number}"
                    .replace("{host}", host).replace("{number}", course.getNumber().toString()));
        }
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrEditOrgTimeSpan(Long orgId, List<OrgTimeSpanDto> timeSpanList) {
        log.info("timeSpanList = {}", timeSpanList);
        // Spans are validated and saved one by one; an invalid span throws from checkTime, and
        // rollbackFor = Exception.class undoes the spans already saved in this call.
        for (OrgTimeSpanDto dto : timeSpanList) {
            if (!checkTime(dto.getStartTime(), dto.getEndTime())) {
                return;
            }
            OrgTimeSpan orgTimeSpan = new OrgTimeSpan();

            // Time.valueOf needs "HH:mm:ss", e.g. "08:30:00"; a string such as "08:30" is rejected
            // with IllegalArgumentException.
            Time endTime = Time.valueOf(dto.getEndTime());
            Time startTime = Time.valueOf(dto.getStartTime());
            orgTimeSpan.setStartTime(startTime);
            orgTimeSpan.setEndTime(endTime);
            orgTimeSpan.setOrgId(orgId);
            // An id of null or 0 inserts a new span; any other id updates that span.
            if (dto.getId() != null && dto.getId() != 0) {
                orgTimeSpan.setId(dto.getId());
            } else {
                orgTimeSpan.setId(null);
            }
            orgTimeSpanDao.saveOrUpdate(orgTimeSpan);
        }

    }

    @Override
    @Transactional(readOnly = true)
    public List<OrgTimeSpanDto> listOrgTimeSpan(Long orgId) {
        List<OrgTimeSpan> list = orgTimeSpanDao.listOrgTimeSpan(orgId);
        if(CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }
        List<OrgTimeSpanDto> dtos = Lists.newArrayList();
        for(OrgTimeSpan span : list) {
            OrgTimeSpanDto dto = new OrgTimeSpanDto();
            dto.setId(span.getId());
            // Start times are formatted as is; only end times go through buildTimeStr.
            dto.setStartTime(DateUtil.getStrByDateFormate(span.getStartTime(), "HH:mm:ss"));
            dto.setEndTime(buildTimeStr(span.getEndTime()));
            dtos.add(dto);
        }
        return dtos;
    }
    /**
     * A stored end of midnight is shown as "24:00:00", so a span from 22:00 to midnight reads
     * 22:00:00 to 24:00:00 and not as ending before it starts.
     */
    private String buildTimeStr(Date time) {
        String str = DateUtil.getStrByDateFormate(time, "HH:mm:ss");
        if(str.equals("00:00:00")) {
            str = "24:00:00";
        }
        return str;
    }

    @Override
    public void deleteOrgTimeSpan(@NonNull Collection<Long> ids) {
        if(ids == null) {
            throw new NullPointerException("ids");
        }
        // Deletes by id alone; the call carries no organisation.
        orgTimeSpanDao.delByIds(ids);
    }


    @Override
    @Transactional(readOnly = true)
    public CourseListReponseDto getOrgBasicCourseInfo(Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null, "orgId is not null!");
        Preconditions.checkArgument(courseId != null, "courseId is not null!");
        // A missing course is a parameter error here, while getOrgCourseDetail returns null for
        // the same case.
        OrgCourse course  = orgCourseDao.getByCourseId(courseId);
        if (course == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程不存在");
        }
        CourseListReponseDto dto = new CourseListReponseDto();
        dto.setCourseName(course.getName());
        dto.setOrgCourseId(course.getId());
        dto.setOrgCourseNumber(course.getNumber());
        dto.setCoverUrl(getCoverUrl(course));
        return dto;
    }


    /**
     * Both overloads fall back to the default cover image when there is no cover id or no storage
     * row; only a real storage row yields a URL built by StorageUtil.
     */
    private String getCoverUrl(OrgCourse course) {
        if(course != null && course.getCover() != null) {
            return getCoverUrl(course.getCover());
        }
        return "https://img.example/default_cover.png";
    }
    private String getCoverUrl(Long storageId) {
        if(storageId == null) {
            return "https://img.example/default_cover.png";
        }
        Storage storage = storageDao.getById(storageId);
        if(storage == null) {
            return "https://img.example/default_cover.png";
        }
        return StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> buildLessonInfo(Long orgId, Long lessonId, Long studentId) {
        // 查询课程与Index                  和 老师的  头像 名字信息
        Long userId = orgStudentDao.getUserId(studentId);
        Preconditions.checkArgument(userId != null, "student not exists!");
        log.debug("orgId = {}, lessonId{}, studentId ={}, userId={}", orgId, lessonId, studentId, userId);
        OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
        Preconditions.checkArgument(lesson != null, "lesson not exist!");
        OrgCourse course = orgCourseDao.getByCourseId(lesson.getCourseId());
        Map<String, Object> map = Maps.newHashMap();

        map.put("index", lesson.getNumber());//课程顺序
        map.put("startTime", lesson.getStartTime());//开始时间
        map.put("endTime", lesson.getEndTime());//结束时间
        map.put("courseName", course.getName());// 课程名称

        // Looks up the teacher of this single lesson; a lesson without a teacher returns blank
        // name and avatar and teacher id 0 instead of failing.
        Map<Long, Long> lessonTeacherMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, Lists.newArrayList(lessonId));
        log.debug("lessonTeacherMap = {}", lessonTeacherMap);
        Long teacherId = lessonTeacherMap.get(lessonId);
        if(teacherId == null) {
            log.warn("lessonid = {}, teacherId ={}", lessonId, teacherId);
            map.put("teacherName", "");
            map.put("avatarUrl", "");//默认头像
            map.put("teacherId", 0);//老师id

            return map;
        }
        Teacher teacher = teacherDao.getByUserId(teacherId);

        if(teacher != null) {
            // Uses the real name and falls back to the nickname; avatarUrl is added only when the
            // avatar's storage row exists, so that key can be missing from the map.
            map.put("teacherName",teacher.getRealName() != null ? teacher.getRealName() : teacher.getNickName());
            map.put("teacherId", teacher.getUserId());//老师id
            if (teacher.getAvatar() != null) {
                Storage storage = storageDao.getById(teacher.getAvatar());
                if (storage != null) {
                    map.put("avatarUrl", StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn()));//头像
                }
            } else {
                log.warn("老师头像不存在!");
            }

            return map;
        } else {
            //            teacherId存在但是老师不存在
            log.warn("lessonid = {}, teacherId ={}", lessonId, teacherId);
            // A teacher id that points to no teacher row is an error, unlike a lesson that has no
            // teacher at all.
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "老师不存在");
        }
        
    }

    @Override
    @Transactional(readOnly = true)
    public OrgCourseInfoDto getOrgCourseInfo(Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId!=null && orgId>0,"illegal orgId");
        Preconditions.checkArgument(courseId!=null && courseId>0,"illegal courseId");
        OrgCourseInfoDto orgCourseInfoDto = new OrgCourseInfoDto();

        // The city name comes from the organisation's area, loading only the columns it needs; the
        // org info and area rows are expected to exist.
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue(),"areaId");
        Area area = areaDao.getById(orgInfo.getAreaId(),"name","bname");
        orgCourseInfoDto.setCityName(area.getBname());

        OrgCourse course = null;
        if(courseId != null && courseId > 0) {
            course = orgCourseDao.getById(courseId);
            if (course != null) {
                // For a plain class, the normal enrolments of the course itself are counted; the
                // existing comment covers the one-to-one case.
                if(course.getCourseType() == CourseTypeEnum.COURSE_TYPE_CLASS.getCode()){
                    List<Long> studentIds = orgStudentCourseDao.getStudents(orgId,courseId, StudentCourseStatus.NORMAL.getCode());
                    orgCourseInfoDto.setStudentNum(studentIds.size());
                }else {//1v1课程按照子班级下关联的学生统计数目
                    List<Long> classIds = orgCourseDao.getClassIdsByParentId(courseId);
                    List<Long> l = orgStudentCourseDao.getStudentIdsByCourseIds(orgId,classIds);
                    orgCourseInfoDto.setStudentNum(l.size());
                }
                orgCourseInfoDto.setFullStatus(course.getFullStatus());
                orgCourseInfoDto.setCourseType(course.getCourseType());
                orgCourseInfoDto.setCourseNumber(course.getNumber());
                orgCourseInfoDto.setCourseId(courseId);
                orgCourseInfoDto.setCourseName(course.getName());
                orgCourseInfoDto.setCoursePrice(course.getPrice());
                orgCourseInfoDto.setCoursePriceStr(NumberUtil.get2FromDouble(course.getPrice()));
                orgCourseInfoDto.setLessonSummary(course.getLessonSummary());
                String courseUrl = environment.getProperty("org_class_course.url");
                orgCourseInfoDto.setCourseUrl(courseUrl+course.getNumber());
                orgCourseInfoDto.setMaxStudent(course.getMaxStudent());
                orgCourseInfoDto.setCoverStorageId(course.getCover());
                orgCourseInfoDto.setAddress(course.getAddress());
                orgCourseInfoDto.setStartTime(course.getBeginTime());
                orgCourseInfoDto.setEndTime(course.getEndTime());
                orgCourseInfoDto.setFreq(course.getFreq());
                String intro = BaseUtils.blobToString(course.getIntroduction(), "UTF-8");
                orgCourseInfoDto.setIntroduction(intro);
                orgCourseInfoDto.setStatus(course.getStatus());
                orgCourseInfoDto.setIsDel(course.getIsDel());
                Integer consumeRule = orgCourseConsumeRuleService.getRuleValueByCourseId(orgId, course);
                orgCourseInfoDto.setConsumeRule(consumeRule);
                orgCourseInfoDto.setConsumeRuleStr(CourseConsumeRuleEnum.getRuleDescByValue(consumeRule));
                TXCommonRule txCommonRule = tXCommonRuleService.getByOrgId(orgId.intValue());
				// The full-enrolment rule stays unset when the organisation has no common rule
				// row; only a full-class rule of 0 allows enrolling.
				if(txCommonRule != null) {
                	//fullClassRule 班级满员后报名规则；0-可报名
                	if(txCommonRule.getFullClassRule() != null && txCommonRule.getFullClassRule() == 0) {
                        orgCourseInfoDto.setFullEnrollRule(FullEnrollStatus.CAN_ENROLL.getCode());
                	} else {
                        orgCourseInfoDto.setFullEnrollRule(FullEnrollStatus.NOT_ENROLL.getCode());
                	}
                }
                // Splits the "lng,lat" string written by saveOrUpdateCourse, e.g. "116.4,39.9"
                // gives lng 116.4 and lat 39.9. Latitude is parsed first, so when the latitude is
                // bad neither value is set, and when only the longitude is bad the latitude is
                // already set.
                if(StringUtils.isNotBlank(course.getOfflinePoi())) {
                    String[] lnglat = course.getOfflinePoi().split(",");
                    log.debug("latlng={},len={}", lnglat, lnglat.length);
                    if(lnglat != null && lnglat.length>=2) {
                        String lng = lnglat[0];
                        String lat = lnglat[1];
                        try {
                            orgCourseInfoDto.setLat(Double.parseDouble(lat));
                            orgCourseInfoDto.setLng(Double.parseDouble(lng));
                        } catch (NumberFormatException e) {
                            log.warn("lat={},lng={}",lat,lng);
                        }
                    }
                }
                //  课程封图
                orgCourseInfoDto.setCoverUrl(getCoverUrl(course));

                List<OrgCourseGroupDto> groups = orgCourseGroupService.getByCourseId(orgId, courseId);

                if(CollectionUtils.isNotEmpty(groups)) {
                    orgCourseInfoDto.setGroups(groups);
                }
                //设置老师返回列表
                List<Long> teacherIds = orgCourseTeacherDao.getTeacherIdsByCourseId(courseId);
                List<Teacher> teachers = teacherDao.getByUserIds(teacherIds);
                Map<Long,Teacher> teacherMap = Maps.newHashMap();
                if(teacherIds != null && teacherIds.size()>0){
                    teacherMap = CollectorUtil.collectMap(teachers, new Function<Teacher, Long>() {
                        @Override
                        public Long apply(Teacher input) {
                            return input.getUserId();
                        }
                    });
                }

                List<Long> userIds = Lists.newArrayList();
                for(Teacher t : teachers){
                    userIds.add(t.getUserId());
                }
                List<User> users = userDao.queryByUserIds(userIds);
                Map<Long,User> teacherNumberMap = CollectorUtil.collectMap(users, new Function<User,Long>(){
                    @Override
                    public Long apply(User u) {
                        return u.getId();
                    }
                });

                // This map is keyed by avatar storage id and used only for its key set, the
                // storage ids to load.
                Map<Long,Teacher> storageIds = CollectorUtil.collectMap(teachers, new Function<Teacher, Long>() {
                    @Override
                    public Long apply(Teacher teacher) {
                        return teacher.getAvatar();
                    }
                });
                List<Storage> storages = storageDao.getByIds(storageIds.keySet());
                Map<Long,Storage> storageMap = CollectorUtil.collectMap(storages, new Function<Storage, Long>() {
                    @Override
                    public Long apply(Storage storage) {
                        return storage.getId();
                    }
                });
                List<TeacherResponseDto> list = Lists.newArrayList();
                log.debug("------------------teacherMap={}",teacherMap);
                for(Long l : teacherIds) {
                    TeacherResponseDto dto = new TeacherResponseDto();
                    Teacher teacher = teacherMap.get(l);
                    // Only teachers who belong to the requesting organisation are returned;
                    // teachers of other organisations linked to the course are left out.
                    if (teacher.getOrgId()!=null && teacher.getOrgId().longValue() == orgId.longValue()) {
                        if (teacher.getAvatar() != null) {
                            Storage storage = storageMap.get(teacher.getAvatar());
                            if(storage!=null) {
                                String avatarUrl = StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
                                dto.setAvatar(avatarUrl);
                            }
                        }
                        dto.setBranchId(teacher.getBranchId());
                        dto.setMobile(teacher.getMobile());
                        dto.setSchoolAge(teacher.getSchoolAge());
                        dto.setTeacherId(teacher.getUserId());
                        dto.setTeacherName(teacher.getRealName());
                        // The teacher number comes from the user row with the same id as the
                        // teacher's user id.
                        dto.setTeacherNumber(teacherNumberMap.get(l).getNumber());
                        list.add(dto);
                    }
                }
                orgCourseInfoDto.setTeachers(list);

                Set<Long> set = Sets.newHashSet();
                set.add(courseId);
                int hasPlan = 0;
                //按时长收费的课程统计排课时长，其余统计排课节数
                if(course.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()
                		|| course.getChargeUnit() == ChargeUnit.BY_HALF_HOUR.getCode()
                		|| course.getChargeUnit() == ChargeUnit.BY_MINUTE.getCode() ) {                
                    Map<Long, Map<Long, Integer>> map = orgClassLessonDao.getLessonLengthMap(orgId,
                            Arrays.asList(courseId), DeleteStatus.NORMAL.getValue());
                    Map<Long, Integer> arrangeLength = map.get(courseId);
                    hasPlan = arrangeLength != null ? intSum(arrangeLength.values()): 0;
                } else {
                    Map<Long, Integer> map = orgClassLessonDao.getLessonCount(
                    		orgId, Arrays.asList(courseId),
                    		DeleteStatus.NORMAL.getValue());
            		hasPlan = map.get(courseId) != null ? map.get(courseId) : 0;
                }
                orgCourseInfoDto.setHasPlan(hasPlan);
                
                // The start day is the course's begin time when set, otherwise the start of the
                // first lesson the DAO returns, otherwise empty strings.
                Date date = course.getBeginTime();
                if(date!=null){
                    orgCourseInfoDto.setStartDay(DateUtil.getStrByDateFormate(date,"yyyy年MM月dd日"));
                    orgCourseInfoDto.setStartWeek("星期"+ DateUtil.getChineseWeekDay(date));
                }else{
                    List<OrgClassLesson> ll = orgClassLessonDao.getLessons(set,null,orgId,DeleteStatus.NORMAL.getValue());
                    if(ll!=null && ll.size()>0){
                        OrgClassLesson o = ll.get(0);
                        orgCourseInfoDto.setStartDay(DateUtil.getStrByDateFormate(o.getStartTime(),"yyyy年MM月dd日"));
                        orgCourseInfoDto.setStartWeek("星期"+ DateUtil.getChineseWeekDay(o.getStartTime()));
                    }else{
                        orgCourseInfoDto.setStartDay("");
                        orgCourseInfoDto.setStartWeek("");
                    }
                }
                orgCourseInfoDto.setIsCourse(course.getIsCourse());
                orgCourseInfoDto.setChargeType(course.getChargeType());
                orgCourseInfoDto.setChargeUnit(course.getChargeUnit());
                Integer cascadeId = TianxiaoMContext.getTXCascadeId();
                // The arrange-course entry is shown only when the caller has the permission to
                // enter class arrangements; the check that follows then hides it for staff
                // accounts viewing a course assigned to another cascade id.
                if(txAccountPermissionService.checkPermission(orgId, cascadeId, DeviceType.APP, TXPermissionConst.SHOW_ENTER_CLASS_ARRANGEMENT.getPCode())) {
                    TXCascadeAccount account = txCascadeAccountDao.getByIdAndOrgId(cascadeId, orgId.intValue(), "accountType");
                    if(null != cascadeId && cascadeId > 0){
                        
                    }
                    if(account != null && account.getAccountType() == CascadeType.STAFF.getValue() && course.getCascadeId().intValue() != cascadeId.intValue()){
                        orgCourseInfoDto.setShowArrangeCourse(Flag.FALSE.getInt());//课的老板没有录入课程功能（但是该员工的使用范围加了该门课），员工在页面查看该班级详情页则不展示【录入课程】菜单
                    }else {
                        orgCourseInfoDto.setShowArrangeCourse(Flag.TRUE.getInt());
                    }
                }else {
                    orgCourseInfoDto.setShowArrangeCourse(Flag.FALSE.getInt());
                }
            }
        }

        return orgCourseInfoDto;
    }

    /**
     * Sums while skipping nulls, e.g. [45, null, 90] gives 135; an empty or null collection gives
     * 0.
     */
    private Integer intSum(Collection<Integer> values) {
        int sum = 0;
        if(CollectionUtils.isNotEmpty(values)) {
            for(Integer value : values) {
                if(value == null) {
                    continue;
                }
                sum += value;
            }
        }
        return sum;
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteOrgCourses(Long orgId, Collection<Long> courseIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0L, "illegal orgId!");
        if(CollectionUtils.isEmpty(courseIds)) {
            return;
        }
        Long orgNumber = getOrgNumber(orgId);
        Preconditions.checkArgument(orgNumber != null && orgNumber > 0L, "illegal orgNumber!");
        // Deletion is refused when any student-course row of these courses belongs to a user who
        // is still a student of the organisation.
        List<OrgStudentCourse> studentCourseList = orgStudentCourseDao.getOrgCourseByOrgIdAndIds(orgId, courseIds);
        Set<Long> studentUserId = Sets.newHashSet();
        for(OrgStudentCourse studentCourse  : studentCourseList){
        	studentUserId.add(studentCourse.getUserId());
        }
        List<OrgStudent> effectOrgStudentList = orgStudentDao.getStudentByUserIds(orgId, studentUserId);
        if(effectOrgStudentList.size() > 0){
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "删除课程前请先将班内学员退班");
        }
        // Soft delete: isDel becomes 1 only for rows that match both the ids and the caller's org
        // number, so ids of other organisations are untouched.
        Map<String, Object> updateCondtion = Maps.newHashMap();
        updateCondtion.put("id", courseIds);
        updateCondtion.put("orgNumber", orgNumber);   
        OrgCourse orgCourse = new OrgCourse();
        orgCourse.setIsDel(1);
        orgCourseDao.update(updateCondtion, orgCourse, "isDel");
        
        Map<String, Object> set = Maps.newHashMap();
        set.put("del_status", DataStatus.DELETE.getValue());
               
        //删除课程关联课节的冲突记录
        for(Long courseId : courseIds) {
        	List<OrgClassLesson> list = orgClassLessonDao.getLessonByCourseIds(Arrays.asList(courseId), null);
            if(CollectionUtils.isNotEmpty(list)) {
            	try {
                    Map<String, Object> map = Maps.newHashMap();
                    map.put("lesson_id", BaseUtils.getPropertiesList(list, "id"));
                    orgLessonConflictDao.delByCondition(map);
	            } catch (Exception e) {
	                throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, e.getMessage());
	            }
            }
        }      
    }

    /**
     * Hard-deletes the lessons of the given courses in the organisation, and does nothing for an
     * empty collection.
     */
    void cascadeDeleteCourseLessons(Long orgId, Collection<Long> courseIds) {
        if(CollectionUtils.isNotEmpty(courseIds)) {
            orgClassLessonDao.deleteByCourseIds(orgId, courseIds);
        }
    }


    @Override
    public void batchUpdateStatus(Long orgId, Collection<Long> courseIds, Integer status) {
        Preconditions.checkArgument(orgId != null && orgId > 0L, "illegal orgId!");
        if(CollectionUtils.isEmpty(courseIds)) {
            return;
        }
        Long orgNumber = getOrgNumber(orgId);
        Preconditions.checkArgument(orgNumber != null && orgNumber > 0L, "illegal orgNumber!");
        
        // The update matches both the ids and the org number, so courses of other organisations
        // are not changed.
        Map<String, Object> updateCondtion = Maps.newHashMap();
        updateCondtion.put("id", courseIds);
        updateCondtion.put("orgNumber", orgNumber);
        
        OrgCourse orgCourse = new OrgCourse();
        orgCourse.setStatus(status);
        orgCourseDao.update(updateCondtion, orgCourse, "status");
        // Setting the normal status also runs batchUpdateFinishStatus for the same ids. When
        // reached from changeStatus, this runs inside that method's transaction.
        if (status != null && status == DataStatus.NORMAL.getValue()) {
        	orgCourseDao.batchUpdateFinishStatus(courseIds);
		}
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeStatus(Long orgId, Long courseId, Integer status) {
    	Preconditions.checkArgument(orgId != null && orgId > 0L, "illegal orgId!");
        Preconditions.checkArgument(courseId != null && courseId > 0L, "illegal courseId!");
        Preconditions.checkArgument(status != null, "illegal status!");
        
        OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId);
        if(orgCourse != null && orgCourse.getIsDel() != DeleteStatus.DELETED.getValue()) {
        	// Putting a course on shelf needs its planned frequency to equal its count of normal
        	// lessons and both to be non-zero: frequency 10 with 10 lessons passes, with 9 lessons
        	// it is rejected. Other statuses are applied without this check.
        	if(status == OrgCourseStatus.IN_PROGRESS.getCode()) {// 判断是否上架
        		Integer count = orgClassLessonDao.getLessonCount(orgId, courseId, DeleteStatus.NORMAL.getValue());
        		if(orgCourse.getFreq() != null && orgCourse.getFreq() !=0 && count != null && count !=0 && orgCourse.getFreq().intValue() == count.intValue()) {
        			// OK 转状态
        		}else {
        			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "对不起，您未根据设置的上课次数，排进对应的课节数，请排满后上架");
        		}
        	}
        	batchUpdateStatus(orgId, Sets.newHashSet(courseId), status);
        }else {
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程不存在或已被删除");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void checkCourseStatus(Long orgId, Long courseId){
        Preconditions.checkArgument(orgId != null && orgId > 0L, "illegal orgId!");
        Preconditions.checkArgument(courseId != null && courseId > 0L, "illegal courseId!");
        
        // Acts only as a guard: it returns normally for an existing course that is not on shelf
        // and throws in every other case.
        OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId);
        if(orgCourse != null && orgCourse.getIsDel() != DeleteStatus.DELETED.getValue()) {
            if(orgCourse.getStatus() == OrgCourseStatus.IN_PROGRESS.getCode()) {// 判断是否上架
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "上架的课程不允许编辑或删除");
            }
        }else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程不存在或已被删除");
        }
    }
    
	@Override
	public void repairNumber() {
        log.info("repairNumber");
		orgCourseDao.repairNumber();
	}

    @Override
    public OrgCourseDetailResponseDto getOrgCourseDetailByNumber(Long orgNumber, Long courseNumber) {
        OrgCourse course = orgCourseDao.getByCourseNumber(courseNumber);
        log.debug("-----------courseNumber={},courseType={}",courseNumber,course != null ? course.getCourseType() : null);
        OrgCourseDetailResponseDto dto = null;
        // The course must belong to the given org number; a missing or foreign course gives null.
        if(course != null && course.getOrgNumber().equals(orgNumber)) {
            String host = PropertiesReader.getValue("wxm", "m.server");
            PropertiesReader.getValue("wxm", "img.server");
//            获取班级的老师
            List<Long> ids = Lists.newArrayList(course.getId());
            Map<Long, List<String>> cache =  getCourseIdTeacherNamesMap(ids);
            dto = new OrgCourseDetailResponseDto();
            dto.setCourseId(course.getId());
            dto.setCourseType(course.getCourseType());
            dto.setName(course.getName());
            dto.setNumber(course.getNumber());
            dto.setPrice(course.getPrice() + "");
            if(cache.containsKey(course.getId()) && cache.get(course.getId()).size() > 0) {
                dto.setTeacherName(cache.get(course.getId()).get(0));
            } else {
                dto.setTeacherName("待定");
            }
            // Unlike getOrgCourseDetail, no preface is set when the course has no cover, although
            // a cover id with no storage row still gets the default image.
            if(course.getCover() != null) {
                dto.setPreface(getCoverUrl(course.getCover()));
            }
            dto.setLink("{host}/course/{number}"
                    .replace("{host}", host).replace("{number}", course.getNumber().toString()));
            dto.setChargeType(course.getChargeType());
            dto.setChargeUnit(course.getChargeUnit());
            dto.setCourseCount(course.getFreq());
            dto.setStatus(course.getStatus());
        }
        return dto;
    }

    @Override
    public List<OrgCourse> getAllOrgCourses(@NonNull Long orgId, String key) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }

        Long orgNumber = getOrgNumber(orgId);
        if (orgNumber == null) {
            // 没有机构的场合 return空
            log.error("orgNumber = {}", orgNumber);
            return Lists.newArrayList();
        }
        log.info("getOrgCourses orgNumber {}", orgNumber);

        // Fetches every course flagged as a class that matches the key, without paging.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumberAndName(orgNumber, key, null, null,
                CourseTypeEnum.IS_CLASS_TRUE.getCode(), null, null);

        return orgCourses;
    }

    @Override
    @Deprecated
    public List<OrgCourse> getAllOrgCoursesByNames(@NonNull Long orgId, List<String> courseNames, String... props) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }

        Long orgNumber = getOrgNumber(orgId);
        if (orgNumber == null) {
            // 没有机构的场合 return空
            log.error("orgNumber = {}", orgNumber);
            return Lists.newArrayList();
        }
        log.info("getOrgCourses orgNumber {}", orgNumber);

        // Only plain classes (course and class flags set, plain class type) whose names are in the
        // list; props limits the loaded columns.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumberAndNames(orgNumber,
                courseNames, null, CourseTypeEnum.IS_COURSE_TRUE.getCode(),
                CourseTypeEnum.IS_CLASS_TRUE.getCode(),
                CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), null, props);

        return orgCourses;
    }

    @Override
    public List<OrgCourse> getAll1V1CoursesByNames(@NonNull Long orgId, List<String> courseNames) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }

        Long orgNumber = getOrgNumber(orgId);
        if (orgNumber == null) {
            // 没有机构的场合 return空
            log.error("orgNumber = {}", orgNumber);
            return Lists.newArrayList();
        }
        log.info("getOrgCourses orgNumber {}", orgNumber);

        // Same as the class lookup, but filtered to one-to-one courses that are not flagged as
        // classes.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumberAndNames(orgNumber,
                courseNames, null, CourseTypeEnum.IS_COURSE_TRUE.getCode(),
                CourseTypeEnum.IS_CLASS_FALSE.getCode(),
                CourseTypeEnum.COURSE_TYPE_1v1.getCode(), null);

        return orgCourses;
    }

    @Override
    public List<Long> getCourseIdsByName(Long orgId, @NonNull String courseName) {
        if (courseName == null) {
            throw new NullPointerException("courseName");
        }

        Long orgNumber = getOrgNumber(orgId);
        if (orgNumber == null) {
            // 没有机构的场合 return空
            log.error("orgNumber = {}", orgNumber);
            return Lists.newArrayList();
        }

        // Guava's Lists.transform returns a lazy view, so each id is read from its entity when the
        // list is accessed.
        return Lists.transform(orgCourseDao.getCoursesByOrgNumberAndNames(orgNumber,
                Lists.newArrayList(courseName), null, null, null,
                null, null, "id"), new Function<OrgCourse, Long>() {

            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });
    }

    @Override
    public List<OrgClassLessonDto> getOrgClassLessonDtoList(Long orgId, Long id) {
        Set<Long> set = Sets.newHashSet();
        set.add(id);
        // Loads only the normal lessons of the one course id and formats each one for display.
        List<OrgClassLesson> orgClassLesson = orgClassLessonDao.getLessons(set, null, orgId, DeleteStatus.NORMAL.getValue());
        List<OrgClassLessonDto> classDetail = buildOrgClassLessonDto(orgClassLesson);
        return classDetail;
    }
    private List<OrgClassLessonDto> buildOrgClassLessonDto(List<OrgClassLesson> orgClassLesson) {
        List<OrgClassLessonDto> list = Lists.newArrayList();
        for(OrgClassLesson o : orgClassLesson) {
            OrgClassLessonDto dto = new OrgClassLessonDto();
            dto.setNumber(o.getNumber());
            Date startTime = o.getStartTime();
            Date endTime = o.getEndTime();
            // Date as "MM月dd日", times as "HH:mm", and the weekday prefixed with "周".
            dto.setDate(DateUtil.getStrByDateFormate(startTime, "MM月dd日"));
            dto.setStartTime(DateUtil.getStrByDateFormate(startTime, "HH:mm"));
            dto.setEndTime(DateUtil.getStrByDateFormate(endTime, "HH:mm"));
            dto.setWeek("周" + DateUtil.getChineseWeekDay(startTime));
            list.add(dto);
        }
        return list;
    }

    @Override
    public List<Long> getCourseNumberByOrg(@NonNull Long orgNumber) {
        if (orgNumber == null) {
            throw new NullPointerException("orgNumber");
        }
        return orgCourseDao.getCourseNumberByOrg(orgNumber,null, null, null);
    }

    @Override
    public Map<String, OrgCourse> getAllOrgCoursesMapByNames_class(Long orgId, List<String> courseNames) {

        Long orgNumber = getOrgNumber(orgId);
        Map<String, OrgCourse> data = Maps.newHashMap();
        if (orgNumber == null) {

            // 没有机构的场合 return 空

            log.error("orgNumber = {}", orgNumber);

            return data;

        }
        log.info("getOrgCourses orgNumber {}", orgNumber);

        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumberAndNames(orgNumber,
                courseNames, null, CourseTypeEnum.IS_COURSE_TRUE.getCode(),
                CourseTypeEnum.IS_CLASS_TRUE.getCode(),
                CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), null);
        // Removes later courses whose name repeats an earlier one, keeping the first occurrence:
        // names [A,B,A,A] become [A,B]. Walking j down from the end keeps the indexes still to be
        // checked valid after each removal.
        for (int i = 0; i < orgCourses.size() - 1; i++) {
        	for (int j = orgCourses.size() - 1; j > i; j--) {
                String namej = orgCourses.get(j).getName();
                String namei = orgCourses.get(i).getName();
                if (namej.equals(namei)) {
                	orgCourses.remove(j);
                }
            }
		}
        if (CollectionUtils.isNotEmpty(orgCourses)) {
            for (OrgCourse orgCourse : orgCourses) {
                data.put(orgCourse.getName(), orgCourse);
            }
        }
        return data;
    }

    @Override
    public Map<String, OrgCourse> getAllOrgCoursesMapByNames(Long orgId, List<String> courseNames) {

        Long orgNumber = getOrgNumber(orgId);
        Map<String, OrgCourse> data = Maps.newHashMap();
        if (orgNumber == null) {

            // 没有机构的场合 return 空

            log.error("orgNumber = {}", orgNumber);

            return data;

        }
        log.info("getOrgCourses orgNumber {}", orgNumber);

        // No name dedup here, so when two one-to-one courses share a name, the later one in the
        // list wins in the map.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumberAndNames(orgNumber,
                courseNames, null, CourseTypeEnum.IS_COURSE_TRUE.getCode(),
                CourseTypeEnum.IS_CLASS_FALSE.getCode(),
                CourseTypeEnum.COURSE_TYPE_1v1.getCode(), null);

        if (CollectionUtils.isNotEmpty(orgCourses)) {
            for (OrgCourse orgCourse : orgCourses) {
                data.put(orgCourse.getName(), orgCourse);
            }
        }
        return data;
    }

    @Override
    public void saveOrgCourse(OrgCourse orgCourse) {
    		orgCourseDao.save(orgCourse);
		
	}

	@Override
	public List<CourseDto> selectCourse(Long orgId, List<Long> teacherIds, List<Long> classRoomIds, Integer type) {
		Preconditions.checkArgument(orgId != null && orgId > 0L, "机构id非法");
		List<Long> confictLessonIds = Lists.newArrayList();
		// Type 1 adds the conflicting lessons of the given teachers; lessons taught by those
		// teachers are collected whenever teacher ids are given. The DAO combines both lists with
		// the room ids to choose the lessons.
		if(type == 1) {
			List<OrgLessonConflict> confictLessons = orgLessonConflictDao.queryConfilctByTeacherIds(orgId, teacherIds);
			confictLessonIds = com.ixtavan.commons.lang.utils.BaseUtils.getPropertyCollections(confictLessons, "lessonId");
		}
		List<Long> teacherLessonIds = Lists.newArrayList();
		if(CollectionUtils.isNotEmpty(teacherIds)) {
			List<OrgTeacherLesson> orgTeacherLessons = orgTeacherLessonDao.queryTeacherLessons(orgId, teacherIds);
			teacherLessonIds = com.ixtavan.commons.lang.utils.BaseUtils.getPropertyCollections(orgTeacherLessons, "lessonId");
		}
		
		List<OrgClassLesson> orgClassLessons = orgClassLessonDao.queryForSelectCourse(orgId, classRoomIds, confictLessonIds, teacherLessonIds);
		// Returns the courses behind the selected lessons; a course id repeated across lessons is
		// handed to getByIds as is.
		List<Long> courseIds = com.ixtavan.commons.lang.utils.BaseUtils.getPropertyCollections(orgClassLessons, "courseId");
		
		List<OrgCourse> orgCourses = orgCourseDao.getByIds(courseIds);
		return CourseDto.converToDto(orgCourses);
	}

    @Override
    public ArrayListMultimap<Long, Long> getCourseClassIdMap(Long orgId, List<Long> parentIds) {
        Long orgNumber = getOrgNumber(orgId);
        // Groups child classes under their parent course id; parents without children are absent
        // from the multimap.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByParentIds(orgNumber, parentIds);
        ArrayListMultimap<Long, Long> data = ArrayListMultimap.create();
        if(CollectionUtils.isNotEmpty(orgCourses)) {
            for(OrgCourse orgCourse : orgCourses) {
                data.put(orgCourse.getParentId(), orgCourse.getId());
            }
        }
        return data;
    }

    @Override
    public Long getCourseByClassId(Long classId) {
        OrgCourse orgClass = orgCourseDao.getByCourseId(classId, "id", "parentId");
        if (orgClass == null) {
            return null;
        }
        // Resolves a class to its parent course, or to itself when it has none: class 55 with
        // parent 12 gives 12, course 12 with parent 0 gives 12, and a missing row gives null.
        return orgClass.getParentId() != null && orgClass.getParentId() > 0 ? orgClass.getParentId() : orgClass.getId();
    }

    @Override
    public int getAllCourseNumberByOrg(@NonNull Long orgNumber) {
        if (orgNumber == null) {
            throw new NullPointerException("orgNumber");
        }
        return orgCourseDao.getAllCourseCountByOrg(orgNumber);
    }

    @Override
    public void singleChangeStatus(Long orgId, Long orgCourseId) {
        OrgCourse orgCourse = orgCourseDao.getByCourseId(orgCourseId);
        // Only class-type courses with a maximum student count are checked; other courses are left
        // unchanged.
        if(orgCourse != null && CourseTypeEnum.isClassCourse(orgCourse.getCourseType()) &&
                orgCourse.getMaxStudent() != null) {
            Map<Long, Integer> studentCourseMap = orgStudentCourseDao.mapStudentCount(Lists.newArrayList(orgCourse.getId()));
            Integer signupCount = studentCourseMap.get(Long.valueOf(orgCourseId));
            // Full when enrolments reach the maximum, e.g. 20 of 20. A full-class rule of 3 marks
            // the course full and changes its status as well, any other rule marks it full only,
            // and a count below the maximum clears the full flag.
            if(signupCount != null && signupCount >=orgCourse.getMaxStudent()) {//达到了最大人数
                TXCommonRule txCommonRule = tXCommonRuleService.getByOrgId(orgId.intValue());
                if(txCommonRule != null && txCommonRule.getFullClassRule() != null && txCommonRule.getFullClassRule() == 3) {//3-报满自动下架
                    orgCourseDao.updateFullAndStatusOrgCourse(Lists.newArrayList(orgCourseId), DataStatus.DELETE.getValue());
                } else {
                    //仅标记满员
                    orgCourseDao.updateOnlyFullOrgCourse(Lists.newArrayList(orgCourseId), DataStatus.DELETE.getValue());
                }
            } else {
                orgCourseDao.updateOnlyFullOrgCourse(Lists.newArrayList(orgCourseId), DataStatus.NORMAL.getValue());
            }
        }
    }

    @Override
    public void batchChangeStatus(Long orgNumber, Integer status) {
        // Collects the maximum student count per course of the organisation, then the enrolment
        // counts for those courses.
        Map<Long, Integer> studentMaxCount = orgCourseDao.groupMaxstudentByCourse(orgNumber);
        if(studentMaxCount != null && studentMaxCount.size()>0) {
            Map<Long, Integer> studentCourseMap = orgStudentCourseDao.mapStudentCount(studentMaxCount.keySet());
            List<Long> orgCourseIds = Lists.newArrayList();
            Iterator<Long> iterator = studentMaxCount.keySet().iterator();
            while(iterator.hasNext()) {
                Long akey = iterator.next();
                Integer aMaxValue = studentMaxCount.get(akey);
                Integer aSignupValue = studentCourseMap.get(akey);
                // A course is included only when both counts exist and enrolments reach the
                // maximum, e.g. maximum 30 with 30 enrolled is included, 29 is not, and a course
                // without enrolment rows is not. Courses below capacity are left as they are,
                // unlike in singleChangeStatus.
                if(aMaxValue != null && aSignupValue != null && aMaxValue <= aSignupValue) {
                    orgCourseIds.add(akey);
                }
            }

            log.info("batchChangeStatus  number={},=={},status={}",orgNumber,orgCourseIds,status);

            if(CollectionUtils.isNotEmpty(orgCourseIds)) {
                orgCourseDao.updateFullAndStatusOrgCourse(orgCourseIds, status);
            }

        }
    }

	@Override
	public void finishCourse(Long orgId, Long classId, Integer status) {
		log.info("finish status =={},{},{}",orgId,classId,status);
		OrgCourse orgCourse = orgCourseDao.getByCourseId(classId);
		if(orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程不存在");
		}
		
		// The finish status is written first; the course status then follows it, turning a normal
		// course into the DataStatus.DELETE value on finishing and back to normal on any other
		// finish status. Only the status column is updated.
		orgCourseDao.updateFinishStatus(Lists.newArrayList(classId), status);
		if(status != null && status == CourseFinishStatus.FINISHED.getCode()) {
			if(orgCourse.getStatus() == DataStatus.NORMAL.getValue()) {
				orgCourse.setStatus(DataStatus.DELETE.getValue());
				orgCourseDao.update(orgCourse,"status");
			}
		}else {
			if(orgCourse.getStatus() == DataStatus.DELETE.getValue()) {
				orgCourse.setStatus(DataStatus.NORMAL.getValue());
				orgCourseDao.update(orgCourse,"status");
			}
		}
	}

	@Override
	public void batchFinishCourse(Long orgId, List<Long> classIds, Integer status) {
		log.info("finish status =={},{},{}", orgId, classIds, status);
		// Unlike finishCourse, course existence is not checked, and a status other than finished
		// leaves the course status unchanged.
		orgCourseDao.updateFinishStatus(classIds, status);
		if (status != null && status == CourseFinishStatus.FINISHED.getCode()) {
			orgCourseDao.batchUpdateStatus(classIds);
		}
	}

}
