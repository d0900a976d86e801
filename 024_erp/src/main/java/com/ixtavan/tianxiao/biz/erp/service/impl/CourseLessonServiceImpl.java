package com.ixtavan.tianxiao.biz.erp.service.impl;
import com.ixtavan.tianxiao.biz.erp.dto.LessonTime;
import com.ixtavan.tianxiao.biz.erp.dto.request.AddCourseLessonRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.AddCourseLessonRequestDtoForPC;
import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonCalendarResponse;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonConflictDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentService;
import com.ixtavan.tianxiao.sal.common.api.FilterSoftDelTeacherService;
import com.ixtavan.tianxiao.sal.course.constant.ArrangeStatus;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseListService;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.room.service.ClassRoomService;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.date.TimeStamp;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CourseLessonServiceImpl implements CourseLessonService {
	

    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;

    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    
    @Resource
    private OrgLessonSignDao orgLessonSignDao;
    
    @Resource
    private OrgCourseDao orgCourseDao;
    
    @Resource
    private OrgStudentDao orgStudentDao;
    
    @Resource
    private TeacherDao teacherDao;
    
    @Resource
    private OrgClassRoomDao orgClassRoomDao;

    @Resource
    private OrgLessonCommentDao orgLessonCommentDao;
    
    @Resource
    private OrgCourseListService orgCourseListService;
    
    @Resource
    private CourseStudentService courseStudentService;
    
    @Resource
    private CourseTeacherService courseTeacherService;
    
    @Resource
    private ClassRoomService classRoomService;
    
    @Resource
    private OrgInfoDao orgInfoDao;
    
    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;
    
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

	@Autowired
	private OrgAccountDao orgAccountDao;
    
    @Resource
    private OrgCourseTeacherDao orgCourseTeacherDao;
    
    @Resource
    private OrgLessonConflictService orgLessonConflictService;
    
    @Resource
    private OrgLessonConflictDao orgLessonConflictDao;

    @Resource
    private TXCascadeAccountDao cascadeAccountDao;
    
    @Resource
    private OrgSignupCourseLessonService signupCourseLessonService;
    
    @Autowired
    private TxAccountPermissionService permissionService;
    
    @Autowired
    private FilterSoftDelTeacherService filterSoftDelTeacherService;
    
    @Autowired
    private OrgCourseTeacherDao courseTeacherDao;
    
    @Autowired
    private OrgTeacherService teacherService;
    
    @Autowired
    private LessonCommentService lessonCommentService;
    
    private static final String DEFAULT_ROOM_OR_TEACHER_NAME = "未设置";
	private static final Logger log = LoggerFactory.getLogger(CourseLessonServiceImpl.class);

    @Override
    @Transactional(readOnly = true)
    public LessonCalendarResponse getLessonCalendar(@NonNull Long orgId, @NonNull Date startDate, @NonNull Date endDate,
                                                    Long teacherId, Long roomId, Integer courseType) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (startDate == null) {
            throw new NullPointerException("startDate");
        }
        if (endDate == null) {
            throw new NullPointerException("endDate");
        }

        LessonCalendarResponse result = buildEmptyCalendarByTimeRange(startDate, endDate);
        log.info("the calendar map is:{}", result);
        
        Map<Long, Long> lessonTeacherMap = Maps.newHashMap();
        // With a teacher filter, only that teacher's lessons count, and no match returns the empty
        // calendar. Without one, an empty key set is passed on.
        if (teacherId != null && teacherId > 0) {
        	lessonTeacherMap = queryLessonIdByTeacherId(orgId, Arrays.asList(teacherId));
        	if (lessonTeacherMap == null || lessonTeacherMap.isEmpty()) {
        		return result;
        	}
        }
        List<OrgClassLesson> lessons = orgClassLessonDao.getLessonDates(orgId, lessonTeacherMap.keySet(), roomId, startDate, endDate);

        Set<Long> courseIds = Sets.newHashSet();
        for (OrgClassLesson lesson : lessons) {
            courseIds.add(lesson.getCourseId());
        }
        // Only these four columns are loaded, so other OrgCourse fields in courseMap are unset.
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, new String[] { "id", "status", "courseType", "isDel" });
        Map<Long, OrgCourse> courseMap = new HashMap<>();
        for (OrgCourse course : courseList) {
            courseMap.put(course.getId(), course);
        }

        // A linked set keeps each day once, even when several lessons fall on it, and keeps the
        // order the lessons came in.
        LinkedHashSet<String> dateStrs = Sets.newLinkedHashSet();
        // Created per call because SimpleDateFormat is not thread-safe; days are cut in the JVM
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (OrgClassLesson lesson : lessons) {
            OrgCourse course = courseMap.get(lesson.getCourseId());
            if(course.getIsDel() != DeleteStatus.DELETED.getValue()) {
                if (courseType != null) {
                    if (courseType == course.getCourseType()) {
                        dateStrs.add(sdf.format(lesson.getStartTime()));
                    }
                } else {
                    dateStrs.add(sdf.format(lesson.getStartTime()));
                }
            }
        }

        buildCalendarMap(result, dateStrs);

        return result;
    }

    private void buildCalendarMap(LessonCalendarResponse calendar, Collection<String> dateStrs) {
        Integer year = null;
        Integer month = null;
        Integer day = null;
        Map<Integer, Map<Integer, List<Integer>>> calendarMap = calendar.getCalendarMap();
        for (String dateStr : dateStrs) {
            // Relies on the yyyy-MM-dd strings built in getLessonCalendar: "2016-03-09" gives year
            // 2016, month 3, day 9. The year must already be a key, which holds for dates inside
            // the range used to build the empty calendar.
            String[] ymd = dateStr.split("-");
            year = Integer.valueOf(ymd[0].trim());
            month = Integer.valueOf(ymd[1].trim());
            day = Integer.valueOf(ymd[2].trim());// yyyy-MM-dd

            Map<Integer, List<Integer>> monthMap = calendarMap.get(year);
            if (monthMap.containsKey(month)) {
                monthMap.get(month).add(day);
            } else {
                monthMap.put(month, Lists.newArrayList(day));
            }
        }
    }

    private LessonCalendarResponse buildEmptyCalendarByTimeRange(Date startDate, Date endDate) {
        LessonCalendarResponse calendar = new LessonCalendarResponse();
        // Tree maps keep the years, and the months added later, in ascending order in the
        // response.
        calendar.setCalendarMap(Maps.<Integer, Map<Integer, List<Integer>>> newTreeMap());

        int startYear = new DateTime(startDate).getYear();
        // The end is moved back one millisecond, so an end exactly at the start of a year adds no
        // bucket for that year: 2016-03-01 to 2017-01-01 00:00 gives the years 2016 only.
        int endYear = new DateTime(endDate.getTime() - 1).getYear();

        for (Integer i = startYear; i <= endYear; i++) {
            calendar.getCalendarMap().put(i, Maps.<Integer, List<Integer>> newTreeMap());
        }
        return calendar;
    }
    
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void addClassLessons(final Long orgId, final Date startDay, final Date endDay, AddCourseLessonRequestDto dto) {
        // Maps the request onto the PC form: student ids become one comma-separated string and the
        // repeat unit becomes its code.
        AddCourseLessonRequestDtoForPC dtoForPC = new AddCourseLessonRequestDtoForPC();
        try {
			BeanUtils.copyProperties(dtoForPC, dto);
			if(CollectionUtils.isNotEmpty(dto.getStudentIds())){
				dtoForPC.setStudentIds(StringUtils.join(dto.getStudentIds().toArray(), ","));
			}
			dtoForPC.setRepeatUnit(dto.getRepeatUnit().getCode());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
        addClassLessonsForPC(orgId, startDay, endDay, dtoForPC);
    }
    
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void addClassLessonsForPC(final Long orgId, final Date startDay, final Date endDay,
                               AddCourseLessonRequestDtoForPC dto) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(startDay != null, "start day can not be null");
        Preconditions.checkArgument(dto != null, "class lessons param is illegal");
        Preconditions.checkArgument(dto.getCourseId() != null && dto.getCourseId() > 0, "courseId is illegal");
        // The lesson name may have at most 20 characters.
        Preconditions.checkArgument(dto.getLessonName() != null && dto.getLessonName().length() < 21, "the lesson name is null or too long");
        OrgCourse orgCourse = orgCourseDao.getByCourseId(dto.getCourseId());
        // 1v1 courses that are not class courses are rejected here.
        if(orgCourse.getCourseType()==CourseTypeEnum.COURSE_TYPE_1v1.getCode()&&orgCourse.getIsClass()==CourseTypeEnum.IS_CLASS_FALSE.getCode()){
            throw new BussinessException(CommonErrorCode.PARAM_ERROR,"当前版本不支持，请升级新版本");
        }
       
        // One Calendar per lesson day, taken from the repeat settings starting at startDay.
        List<Calendar> calens = dto.getRepeatUnit().getAvaliableDays(startDay, dto.getRepeatCount(), dto.getRepeatRange(),dto.getWeekDays(),dto.getCalendarDays());

        TimeStamp startTime = TimeStamp.parse(dto.getStartTime());
        TimeStamp endTime = TimeStamp.parse(dto.getEndTime());
        OrgClassLesson lesson = null;
        List<OrgClassLesson> lessons = Lists.newArrayList();
        List<OrgLessonConflict> lessonConflicts = Lists.newArrayList();
        // Numbers start at 1 in generation order. "number" is not in the column list saved below,
        // and resetLessonNumber runs after the insert.
        int index = 1;
        	
        for (Calendar cal : calens) {
            LessonTime lessonTime=new LessonTime(cal,startTime,endTime);
            lesson = new OrgClassLesson();
            lesson.setStartTime(lessonTime.getStartTime());
            lesson.setEndTime(lessonTime.getEndTime());
            lesson.setCourseId(dto.getCourseId());
            lesson.setCreateTime(new Date());
            lesson.setDelStatus(DataStatus.NORMAL.getValue());
            lesson.setLayoutId(0L);
            lesson.setRoomId(dto.getRoomId() != null ? dto.getRoomId() : 0L);
            lesson.setUpdateTime(new Date());
            lesson.setNumber(index);
            lesson.setName(dto.getLessonName());
            lesson.setOrgId(orgId);
            lessons.add(lesson);
            index++;
            
        }
        log.info("save {} lessons into db,params:{}",lessons.size(),dto);
        // The loop further down reads getId() from these same objects, so they must carry their
        // generated ids after saveAll.
        orgClassLessonDao.saveAll(lessons,
                new String[] { "startTime", "endTime", "courseId", "createTime", "delStatus", "layoutId", "roomId",
                        "updateTime","orgId","name"});

        // The course is switched to arranged only on the first batch of lessons; later batches
        // leave it as is.
        if (orgCourse.getArrangeLesson().intValue() == ArrangeStatus.UNARRANGE.getCode()) {
            orgCourse.setArrangeLesson(ArrangeStatus.ARRANGEED.getCode());
            orgCourseDao.update(orgCourse, new String[] { "arrangeLesson" });
        }
        Set<Long> roomIds=Sets.newHashSet();
        // 0 stands for "no room", matching the default given to each lesson's roomId.
        roomIds.add(dto.getRoomId()==null ? 0L:dto.getRoomId());
        classRoomService.addClassRoomCourse(orgId, dto.getCourseId(), roomIds);
        resetLessonNumber(orgId, dto.getCourseId());
        
        for (OrgClassLesson classLesson : lessons) {
		    // 添加学生
			courseStudentService.addStudentToLesson(orgId, classLesson.getCourseId(), classLesson.getId(), dto.getStudentIds(), true);

			// 添加老师
			Set<Long> teacherIds = Sets.newHashSet();
			// A separate copy is passed to the lesson call, so the course call and the lesson call
			// do not share one set.
			Set<Long> tempTeacherIds = Sets.newHashSet();
			if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
				teacherIds.add(dto.getTeacherId());
				tempTeacherIds.addAll(teacherIds);
				courseTeacherService.addTeacherToCourse(orgId, classLesson.getCourseId(), teacherIds);
				courseTeacherService.addTeacherToLesson(orgId, classLesson.getCourseId(), classLesson.getId(), tempTeacherIds);
			}
			// 排课冲突
			OrgLessonConflict conflict = new OrgLessonConflict();
			conflict.setLessonId(classLesson.getId());
			conflict.setOrgId(orgId);
			conflict.setRoomId(classLesson.getRoomId() == null ? 0 : classLesson.getRoomId());
			conflict.setStartTime(classLesson.getStartTime());
			conflict.setEndTime(classLesson.getEndTime());
			
			// The first teacher uses the original row, and each further teacher gets a cloned copy
			// with its own teacher id.
			if (tempTeacherIds.size() > 1) {
				int i = 1;
				Iterator<Long> teacherIt = tempTeacherIds.iterator();
				while (teacherIt.hasNext()) {
					if (i > 1) {
						try {
							OrgLessonConflict cloneConflict = (OrgLessonConflict) BeanUtils.cloneBean(conflict);
							cloneConflict.setTeacherId(teacherIt.next());
							lessonConflicts.add(cloneConflict);
						} catch (Exception e) {
							throw new RuntimeException("clone bean error:",e);
						} 
					}else {
						conflict.setTeacherId(teacherIt.next());
						lessonConflicts.add(conflict);
					}
					i++;
				}
			} else {
				// With no teacher, the row is stored with teacher id 0.
				conflict.setTeacherId(dto.getTeacherId() == null ? 0 : dto.getTeacherId());
				lessonConflicts.add(conflict);
			}
		}
        
        // All conflict rows are saved in one batch after every lesson exists. Any exception rolls
        // back the lessons as well.
        orgLessonConflictService.saveOrgLessonConflicts(lessonConflicts);
	}

    @Override
	@Transactional(readOnly = true)
    public ListLessonResponseDto listLessons(final Long orgId, final ListLessonsRequestDto params,boolean includeDelCourse) {

        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<>();

        List<OrgClassLesson> lessons = queryLesson(orgId, lessonIdTeacherIdMap, params, true,includeDelCourse);
        ListLessonResponseDto result = new ListLessonResponseDto();

        if (CollectionUtils.isNotEmpty(lessons)) {
            // Lessons are listed by their number, ascending.
            Collections.sort(lessons, new Comparator<OrgClassLesson>() {

                @Override
                public int compare(OrgClassLesson o1, OrgClassLesson o2) {
                    return o1.getNumber().compareTo(o2.getNumber());
                }

            });
            for (OrgClassLesson lesson : lessons) {
                courseIds.add(lesson.getCourseId());
                roomIds.add(lesson.getRoomId());
                lessonIds.add(lesson.getId());
            }
            Map<Long, OrgCourse> courseMap =Maps.newHashMap();
            courseMap = getOrgCourseMap(orgId, courseIds);
            
            // Teacher names are looked up only on request. The map of lesson ids to teacher ids
            // comes from queryLesson.
            Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
            if (params.isNeedTeacherName()) {
                lessonIdTeacherNameMap = getLessonIdTeacherName(orgId, lessonIds, lessonIdTeacherIdMap);
            }

            Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
            if (params.isNeedRoomName()) {
                classRoomMap = getOrgClassRoomMap(roomIds);
            }

            // Student counts are always loaded, keyed by lesson id.
            Map<Long,Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);
            
            Map<Long, Integer> signedStudentCountMap = Maps.newHashMap() ;
            Map<Long, Integer> allSignStudentCountMap = Maps.newHashMap();
            // Sign totals are loaded only for the general list. In student mode the student's own
            // sign status is used instead.
            if (!params.isNeedStudentSignStatus() && params.isNeedSignInfo()) {
                signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);
                allSignStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
            }
            
            Map<Long, Integer> commentCount = Maps.newHashMap();
            Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
            if (params.isNeedStudentSignStatus()) {
            	// Student mode needs a positive student id. Sign rows and comment counts are read
            	// for that student's user id.
            	Preconditions.checkArgument(params.getStudentId() != null && params.getStudentId() > 0,"学生ID不正确");
            	Long userId = orgStudentDao.getUserId(params.getStudentId());
            	List<OrgLessonSign> lessonSign = orgLessonSignDao.getStudentSign(orgId,userId,UserRole.STUDENT.getRole(),  lessonIds,
                        new String[] { "lessonId", "status" });
            	if (CollectionUtils.isNotEmpty(lessonSign)) {
            		// Maps lesson id to the student's sign status for that lesson.
            		lessonSignStatus = CollectorUtil.collectMap(lessonSign, new Function<OrgLessonSign, Long>() {

                        @Override
                        public Long apply(OrgLessonSign input) {
                            return input.getLessonId();
                        }
                    }, new Function<OrgLessonSign, Integer>() {

                        @Override
                        public Integer apply(OrgLessonSign input) {
                            return input.getStatus();
                        }
                    });
            		log.debug("student lesson sign:{}",lessonSignStatus);
                }
            	commentCount = orgLessonCommentDao.getLessonCommentCountMap( lessonIds,orgId, userId,null,UserRole.STUDENT.getRole(),false);
            }

            result = buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap, studentCountMap, allSignStudentCountMap, signedStudentCountMap,
                    commentCount, lessonSignStatus);
            
            // newLessonId is the first lesson, by number, that has not ended yet. If all have
            // ended it stays on the last lesson; an empty list leaves it unset.
            int lastRow = result.getList().size() - 1;
            Date now = new Date();
            if (lastRow >= 0) {
                result.setNewLessonId(result.getList().get(lastRow).getLessonId());
                for (LessonResponseDto lesson : result.getList()) {
                    if (now.before(lesson.getLessonEndTime())) {
                    	result.setNewLessonId(lesson.getLessonId());
                        break;
                    }
                }
            }
        }else {
            // With no lessons, the requested window is echoed back. If neither bound was given,
            // the first start defaults to the current date.
            result.setFirstLessonStartTime(params.getFirstLessonStartTime());
            result.setLastLessonStartTime(params.getLastLessonStartTime());
            if (params.getFirstLessonStartTime() == null && params.getLastLessonStartTime() == null) {
                result.setFirstLessonStartTime(DateUtil.getCurrentDate());
            }
        }
        return result;
    }

    
}
