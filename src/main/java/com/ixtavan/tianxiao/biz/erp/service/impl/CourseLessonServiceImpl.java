/*
 * Runs the lesson schedule for an organization. It creates, lists, edits and deletes class lessons
 * and keeps their side records in step: student and teacher links, sign-up course lessons,
 * classroom-course links and the per-lesson conflict rows that teacher and room clash checks read.
 * Lesson lists come from queryLesson, querySignInLesson or direct DAO queries, several of which
 * pass the ids of deleted courses so their lessons are left out. They then go through
 * buildListLessonResponseDto, wrap or buildLessonBaseInfoList, which batch-load courses, teachers,
 * rooms and counts into maps keyed by id. Staff sub-accounts, read from TianxiaoMContext, are
 * limited by checks on the courses they created or teach. Writes that add, remove or retime
 * lessons end with resetLessonNumber, so each course's lesson numbers stay a sequence starting at
 * 1.
 */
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
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonTimeTableResponseDto;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import java.util.HashSet;
import org.apache.commons.collections.MapUtils;
import com.ixtavan.tianxiao.biz.erp.constant.CourseSignStatus;
import com.ixtavan.tianxiao.biz.erp.dto.response.StudentCenterLessonDetailDto;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.comment.constant.CommentStatus;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dto.smstoken.StudentSmsTokenDto;
import com.ixtavan.tianxiao.enums.PermissionType;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentsChooseListDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.biz.erp.dto.request.EditLessonRequestDto;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.service.ExcelCourseExportService;
import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.sal.comment.constant.CommentErrorCode;
import com.ixtavan.tianxiao.sal.course.dto.HeaderDto;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.io.FileUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.ConflictInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonScheduleInfoDto;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.dto.TimeTableRequestDto;
import com.ixtavan.tianxiao.sal.course.enums.LessonConflictEnum;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.biz.erp.enums.BatchOperateType;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ixtavan.tianxiao.biz.erp.dto.request.FastSignInLessonEditRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.FastSignInLessonsEditRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.H5LessonResponseDto;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonConflictCheckListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonConflictInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.NameAndIdDto;
import com.ixtavan.tianxiao.dal.org.dto.DropDownListRequestDto;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.enums.DropdownListType;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import java.util.concurrent.ConcurrentMap;
import org.apache.commons.collections.Transformer;
import com.ixtavan.tianxiao.biz.erp.constant.StudentStatus;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.DayScheduleDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.LessonScheduleDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonBaseInfoDto;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javax.servlet.http.HttpServletRequest;




/**
 * Spring bean for CourseLessonService. Every field is an injected collaborator or a constant, so
 * per-call data lives only in local maps and lists.
 */
@Service
public class CourseLessonServiceImpl implements CourseLessonService {
	

    /**
     * Holds the lesson rows themselves: start and end time, course, room, number, name, org and
     * delete status.
     */
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    
    /**
     * Holds the lesson-to-teacher links. They are read to map lesson ids to teacher ids, and they
     * are deleted and rewritten when a lesson's teacher changes.
     */
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;

    /**
     * Holds the student-to-lesson rows. They are read for per-lesson student counts and user ids,
     * and updated when students join or leave or a lesson's duration changes.
     */
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    
    /**
     * Holds the sign records per lesson and user. They give the course-wide sign counts and a
     * student's own sign status, and their presence blocks deleting lessons or students.
     */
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

    /**
     * Lesson comments are counted per lesson for one student in the list views, and any comment on
     * a lesson blocks the single-lesson delete.
     */
    @Resource
    private OrgLessonCommentDao orgLessonCommentDao;
    
    @Resource
    private OrgCourseListService orgCourseListService;
    
    /**
     * Adds students to and removes them from lessons, lists a lesson's students and returns a
     * student's lesson ids for the student filter.
     */
    @Resource
    private CourseStudentService courseStudentService;
    
    @Resource
    private CourseTeacherService courseTeacherService;
    
    /**
     * Links rooms to a course and lists a course's rooms. Lesson writes call it so that every room
     * used by a lesson is also linked to the course.
     */
    @Resource
    private ClassRoomService classRoomService;
    
    @Resource
    private OrgInfoDao orgInfoDao;
    
    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;
    
    /**
     * The same DAO type is also injected below as cascadeAccountDao. editValidate reads
     * sub-accounts through that field, and the other methods read through this one.
     */
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

	@Autowired
	private OrgAccountDao orgAccountDao;
    
    /**
     * Used by changeTeacher to list course teachers. The same DAO type is injected again as
     * courseTeacherDao for the staff course and permission checks.
     */
    @Resource
    private OrgCourseTeacherDao orgCourseTeacherDao;
    
    /**
     * Keeps one conflict row per lesson and teacher, holding room, start and end. Each lesson
     * write passes its changes on here so clash checks see the current schedule.
     */
    @Resource
    private OrgLessonConflictService orgLessonConflictService;
    
    /**
     * Queried directly by buildConflictInfo for the conflict rows of a set of teachers or rooms
     * within a time window, grouped by person or room.
     */
    @Resource
    private OrgLessonConflictDao orgLessonConflictDao;

    @Resource
    private TXCascadeAccountDao cascadeAccountDao;
    
    /**
     * Sign-up course lessons mirror the lessons and student lessons. Deletes, student changes and
     * duration changes are passed on to it next to the lesson-table writes.
     */
    @Resource
    private OrgSignupCourseLessonService signupCourseLessonService;
    
    /**
     * Checks whether a sub-account holds a permission code on the APP device type. hasPermission
     * uses it before the staff course checks.
     */
    @Autowired
    private TxAccountPermissionService permissionService;
    
    /**
     * Removes soft-deleted teacher user ids from the collection it is handed. queryTimeTable
     * passes it a copy and then reads which ids remain.
     */
    @Autowired
    private FilterSoftDelTeacherService filterSoftDelTeacherService;
    
    @Autowired
    private OrgCourseTeacherDao courseTeacherDao;
    
    /**
     * Maps a sub-account id to the teacher user id behind it, or null. The staff checks use this
     * so that lessons the staff member teaches count as theirs.
     */
    @Autowired
    private OrgTeacherService teacherService;
    
    /**
     * Gives a per-lesson comment flag for one student user. The student-center lesson detail uses
     * it.
     */
    @Autowired
    private LessonCommentService lessonCommentService;
    
    private static final String DEFAULT_ROOM_OR_TEACHER_NAME = "未设置";
	private static final Logger log = LoggerFactory.getLogger(CourseLessonServiceImpl.class);

    /**
     * Builds a year → month → days map of the days between startDate and endDate that have at
     * least one lesson. The skeleton is built first, so every year in range exists even with no
     * lessons. An optional teacher narrows the lessons to that teacher's lesson ids, and lessons
     * of deleted courses or of another course type are left out. Each day appears at most once
     * because the dates pass through a set before being placed.
     */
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

        // The skeleton holds one sorted month map per year in range. buildCalendarMap later looks
        // each lesson's year up in it and does not create years of its own.
        LessonCalendarResponse result = buildEmptyCalendarByTimeRange(startDate, endDate);
        log.info("the calendar map is:{}", result);
        
        // Without a teacher the map stays empty, and its empty key set goes to getLessonDates.
        // With a teacher and no matching lessons the call returns the empty skeleton at once, so
        // an empty key set never stands for a teacher who has no lessons.
        Map<Long, Long> lessonTeacherMap = Maps.newHashMap();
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
        // Only the columns the filters below need are loaded. courseMap is keyed by course id so
        // that each lesson finds its course with one lookup.
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, new String[] { "id", "status", "courseType", "isDel" });
        Map<Long, OrgCourse> courseMap = new HashMap<>();
        for (OrgCourse course : courseList) {
            courseMap.put(course.getId(), course);
        }

        // The yyyy-MM-dd strings both remove duplicate days and feed buildCalendarMap, which
        // splits them back into numbers. A LinkedHashSet keeps the first-seen order of the days.
        // SimpleDateFormat is made per call because instances are not thread-safe.
        LinkedHashSet<String> dateStrs = Sets.newLinkedHashSet();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (OrgClassLesson lesson : lessons) {
            OrgCourse course = courseMap.get(lesson.getCourseId());
            // Lessons of deleted courses are skipped. When courseType is given, only lessons whose
            // course has that type add their day.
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

    /**
     * Splits each yyyy-MM-dd string into year, month and day and appends the day to its month's
     * list, creating the list on first use. For example, lessons on the 7th and the 9th of month 3
     * give month 3 → [7, 9]. Days keep the order of dateStrs, and months sort through the year's
     * TreeMap.
     */
    private void buildCalendarMap(LessonCalendarResponse calendar, Collection<String> dateStrs) {
        Integer year = null;
        Integer month = null;
        Integer day = null;
        Map<Integer, Map<Integer, List<Integer>>> calendarMap = calendar.getCalendarMap();
        for (String dateStr : dateStrs) {
            String[] ymd = dateStr.split("-");
            year = Integer.valueOf(ymd[0].trim());
            month = Integer.valueOf(ymd[1].trim());
            day = Integer.valueOf(ymd[2].trim());// yyyy-MM-dd

            // monthMap is the year entry made by buildEmptyCalendarByTimeRange. The lesson query
            // is bounded by the same dates, so each lesson's year is among those entries.
            Map<Integer, List<Integer>> monthMap = calendarMap.get(year);
            if (monthMap.containsKey(month)) {
                monthMap.get(month).add(day);
            } else {
                monthMap.put(month, Lists.newArrayList(day));
            }
        }
    }

    /**
     * Returns a calendar whose top-level TreeMap has one empty TreeMap of months for each year
     * from startDate's year through endDate's year, so years and months come out sorted.
     */
    private LessonCalendarResponse buildEmptyCalendarByTimeRange(Date startDate, Date endDate) {
        LessonCalendarResponse calendar = new LessonCalendarResponse();
        calendar.setCalendarMap(Maps.<Integer, Map<Integer, List<Integer>>> newTreeMap());

        int startYear = new DateTime(startDate).getYear();
        // One millisecond is taken off the end, so an end instant exactly at the first moment of a
        // new year stays in the previous year. Without it, the calendar would carry an extra year
        // that could hold no lessons.
        int endYear = new DateTime(endDate.getTime() - 1).getYear();

        for (Integer i = startYear; i <= endYear; i++) {
            calendar.getCalendarMap().put(i, Maps.<Integer, List<Integer>> newTreeMap());
        }
        return calendar;
    }
    
    /**
     * Converts the app request into the PC request and delegates to addClassLessonsForPC.
     * BeanUtils copies the matching properties, then student ids are joined into a comma string,
     * e.g. [3, 8] → "3,8", and the repeat unit enum is replaced by its code. Copy failures are
     * only printed, so the delegate then runs with whatever was copied.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void addClassLessons(final Long orgId, final Date startDay, final Date endDay, AddCourseLessonRequestDto dto) {
        AddCourseLessonRequestDtoForPC dtoForPC = new AddCourseLessonRequestDtoForPC();
        try {
			BeanUtils.copyProperties(dtoForPC, dto);
			// Only a non-empty list is joined; otherwise the PC field keeps the value BeanUtils
			// left there.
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
    
    /**
     * Creates one lesson per day produced by the repeat unit and saves them in one batch. It then
     * marks the course as arranged, links the room to the course and renumbers the course's
     * lessons. After that it adds the students and the teacher to each new lesson and builds its
     * conflict rows, which are saved together at the end. Everything runs in one transaction, so a
     * failure at any step also rolls back the new lessons.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void addClassLessonsForPC(final Long orgId, final Date startDay, final Date endDay,
                               AddCourseLessonRequestDtoForPC dto) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(startDay != null, "start day can not be null");
        Preconditions.checkArgument(dto != null, "class lessons param is illegal");
        Preconditions.checkArgument(dto.getCourseId() != null && dto.getCourseId() > 0, "courseId is illegal");
        // The name must be non-null and shorter than 21 characters, so 0 to 20 characters pass,
        // including an empty name.
        Preconditions.checkArgument(dto.getLessonName() != null && dto.getLessonName().length() < 21, "the lesson name is null or too long");
        // One-to-one courses that are not classes are refused with a message asking for an
        // upgrade, before any lesson is built.
        OrgCourse orgCourse = orgCourseDao.getByCourseId(dto.getCourseId());
        if(orgCourse.getCourseType()==CourseTypeEnum.COURSE_TYPE_1v1.getCode()&&orgCourse.getIsClass()==CourseTypeEnum.IS_CLASS_FALSE.getCode()){
            throw new BussinessException(CommonErrorCode.PARAM_ERROR,"当前版本不支持，请升级新版本");
        }
       
        // The repeat unit turns the start day, the repeat count or range and the chosen weekdays
        // or calendar days into the list of lesson days. Each Calendar only supplies a day; the
        // clock times come from the request.
        List<Calendar> calens = dto.getRepeatUnit().getAvaliableDays(startDay, dto.getRepeatCount(), dto.getRepeatRange(),dto.getWeekDays(),dto.getCalendarDays());

        // Both times are parsed once from the request strings, and LessonTime merges them with
        // each day to form that lesson's full start and end.
        TimeStamp startTime = TimeStamp.parse(dto.getStartTime());
        TimeStamp endTime = TimeStamp.parse(dto.getEndTime());
        OrgClassLesson lesson = null;
        List<OrgClassLesson> lessons = Lists.newArrayList();
        List<OrgLessonConflict> lessonConflicts = Lists.newArrayList();
        // index numbers the new lessons 1..n in creation order. "number" is not among the columns
        // saved below, so the numbers that are kept come from resetLessonNumber.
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
            // Room 0 stands for no room, here and in the room link and the conflict rows further
            // down.
            lesson.setRoomId(dto.getRoomId() != null ? dto.getRoomId() : 0L);
            lesson.setUpdateTime(new Date());
            lesson.setNumber(index);
            lesson.setName(dto.getLessonName());
            lesson.setOrgId(orgId);
            lessons.add(lesson);
            index++;
            
        }
        log.info("save {} lessons into db,params:{}",lessons.size(),dto);
        // The per-lesson steps after this read each lesson's id, so they run only after this batch
        // save.
        orgClassLessonDao.saveAll(lessons,
                new String[] { "startTime", "endTime", "courseId", "createTime", "delStatus", "layoutId", "roomId",
                        "updateTime","orgId","name"});

        // The course changes from unarranged to arranged once it has lessons. Later calls find it
        // already arranged and skip the update.
        if (orgCourse.getArrangeLesson().intValue() == ArrangeStatus.UNARRANGE.getCode()) {
            orgCourse.setArrangeLesson(ArrangeStatus.ARRANGEED.getCode());
            orgCourseDao.update(orgCourse, new String[] { "arrangeLesson" });
        }
        Set<Long> roomIds=Sets.newHashSet();
        // A missing room is linked as room 0, the same value that is stored on the lessons.
        roomIds.add(dto.getRoomId()==null ? 0L:dto.getRoomId());
        classRoomService.addClassRoomCourse(orgId, dto.getCourseId(), roomIds);
        // Renumbers every lesson of the course, so the new lessons take their positions among all
        // of the course's lessons rather than the 1..n set above.
        resetLessonNumber(orgId, dto.getCourseId());
        
        for (OrgClassLesson classLesson : lessons) {
		    // 添加学生
			courseStudentService.addStudentToLesson(orgId, classLesson.getCourseId(), classLesson.getId(), dto.getStudentIds(), true);

			// 添加老师
			Set<Long> teacherIds = Sets.newHashSet();
			// Both sets hold only the request's teacher when it is positive. That teacher joins
			// the course as well as each lesson, and the same set decides how many conflict rows
			// the lesson gets.
			Set<Long> tempTeacherIds = Sets.newHashSet();
			if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
				teacherIds.add(dto.getTeacherId());
				tempTeacherIds.addAll(teacherIds);
				courseTeacherService.addTeacherToCourse(orgId, classLesson.getCourseId(), teacherIds);
				courseTeacherService.addTeacherToLesson(orgId, classLesson.getCourseId(), classLesson.getId(), tempTeacherIds);
			}
			// 排课冲突
			OrgLessonConflict conflict = new OrgLessonConflict();
			// Each conflict row carries the lesson's room and times, so later clash checks can
			// compare rows by teacher or room without loading the lesson itself.
			conflict.setLessonId(classLesson.getId());
			conflict.setOrgId(orgId);
			conflict.setRoomId(classLesson.getRoomId() == null ? 0 : classLesson.getRoomId());
			conflict.setStartTime(classLesson.getStartTime());
			conflict.setEndTime(classLesson.getEndTime());
			
			// With several teachers, the first one uses this record and each further teacher gets
			// a BeanUtils.cloneBean copy in which only the teacher changes. With zero or one
			// teacher a single row is kept, with teacher 0 when none was given.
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
				conflict.setTeacherId(dto.getTeacherId() == null ? 0 : dto.getTeacherId());
				lessonConflicts.add(conflict);
			}
		}
        
        // All conflict rows of this call are saved in one call after the loop.
        orgLessonConflictService.saveOrgLessonConflicts(lessonConflicts);
	}

    /**
     * Lists lessons for the timetable view, sorted by lesson number. It can add teacher and room
     * names, student counts, course-wide sign counts or, for one student, that student's sign
     * status and comment count. With no lessons it echoes the requested window, and it defaults
     * the first start to the current date when no bounds were given.
     */
    @Override
	@Transactional(readOnly = true)
    public ListLessonResponseDto listLessons(final Long orgId, final ListLessonsRequestDto params,boolean includeDelCourse) {

        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<>();

        // isTimeTable=true makes queryLesson use firstLessonStartTime and lastLessonStartTime as
        // the window and apply the staff course limit.
        List<OrgClassLesson> lessons = queryLesson(orgId, lessonIdTeacherIdMap, params, true,includeDelCourse);
        ListLessonResponseDto result = new ListLessonResponseDto();

        if (CollectionUtils.isNotEmpty(lessons)) {
            // Sorting by number puts the lessons in numbered order. The newLessonId search below
            // walks the list in this order.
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
            
            Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
            if (params.isNeedTeacherName()) {
                lessonIdTeacherNameMap = getLessonIdTeacherName(orgId, lessonIds, lessonIdTeacherIdMap);
            }

            Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
            if (params.isNeedRoomName()) {
                classRoomMap = getOrgClassRoomMap(roomIds);
            }

            // Student counts are always loaded. A lesson without students has no key in the map,
            // and buildListLessonResponseDto shows 0 for it.
            Map<Long,Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);
            
            Map<Long, Integer> signedStudentCountMap = Maps.newHashMap() ;
            Map<Long, Integer> allSignStudentCountMap = Maps.newHashMap();
            // Course-wide sign counts are loaded only when the view is not for one student, since
            // a student's own sign status replaces them.
            if (!params.isNeedStudentSignStatus() && params.isNeedSignInfo()) {
                signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);
                allSignStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
            }
            
            Map<Long, Integer> commentCount = Maps.newHashMap();
            Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
            if (params.isNeedStudentSignStatus()) {
            	// The student id is turned into a user id because sign and comment rows are keyed
            	// by user.
            	Preconditions.checkArgument(params.getStudentId() != null && params.getStudentId() > 0,"学生ID不正确");
            	Long userId = orgStudentDao.getUserId(params.getStudentId());
            	List<OrgLessonSign> lessonSign = orgLessonSignDao.getStudentSign(orgId,userId,UserRole.STUDENT.getRole(),  lessonIds,
                        new String[] { "lessonId", "status" });
            	if (CollectionUtils.isNotEmpty(lessonSign)) {
            		// Maps each lesson id to this student's sign status code.
            		// buildListLessonResponseDto turns the code into a SignStatus.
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
            	// Counts this student's comments per lesson; a count above 0 marks the lesson as
            	// commented.
            	commentCount = orgLessonCommentDao.getLessonCommentCountMap( lessonIds,orgId, userId,null,UserRole.STUDENT.getRole(),false);
            }

            result = buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap, studentCountMap, allSignStudentCountMap, signedStudentCountMap,
                    commentCount, lessonSignStatus);
            
            // newLessonId starts as the last row and then moves to the first row whose end is
            // still ahead. For example, rows ending at 9:00, 11:00 and 13:00 with the current time
            // at 10:00 give the second row; if all have ended, the last row stays.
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
            result.setFirstLessonStartTime(params.getFirstLessonStartTime());
            result.setLastLessonStartTime(params.getLastLessonStartTime());
            if (params.getFirstLessonStartTime() == null && params.getLastLessonStartTime() == null) {
                result.setFirstLessonStartTime(DateUtil.getCurrentDate());
            }
        }
        return result;
    }

    /**
     * Works like listLessons, but the lessons come from querySignInLesson. That query applies the
     * staff course limit whatever isTimeTable is, drops deleted courses inside the query and can
     * narrow to one lesson id. This method sets no newLessonId.
     */
    @Override
    @Transactional(readOnly = true)
    public ListLessonResponseDto listSignInLessons(Long orgId, ListLessonsRequestDto params) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
        List<OrgClassLesson> lessons = querySignInLesson(orgId, lessonIdTeacherIdMap, params, true);
        ListLessonResponseDto result = new ListLessonResponseDto();
        if (CollectionUtils.isNotEmpty(lessons)) {
            // Rows are ordered by lesson number before the lookups, which fixes the order of the
            // response list.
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

            Map<Long, OrgCourse> courseMap = Maps.newHashMap();
            courseMap = this.getOrgCourseMap(orgId, courseIds);

            Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
            if (params.isNeedTeacherName()) {
                lessonIdTeacherNameMap = this.getLessonIdTeacherName(orgId, lessonIds, lessonIdTeacherIdMap);
            }
            Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
            if (params.isNeedRoomName()) {
                classRoomMap = this.getOrgClassRoomMap(roomIds);
            }
            Map<Long, Integer> studentCountMap = orgStudentLessonDao
                    .queryLessonStudentCountMap(orgId, lessonIds);
            Map<Long, Integer> signStudentCountMap = Maps.newHashMap();
            Map<Long, Integer> signedStudentCountMap = Maps.newHashMap();
            // As in listLessons, course-wide counts are skipped when a single student's status is
            // wanted.
            if (!params.isNeedStudentSignStatus() && params.isNeedSignInfo()) {
                signStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
                signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);
            }
            Map<Long, Integer> commentCount = Maps.newHashMap();
            Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
            if (params.isNeedStudentSignStatus()) {
                Preconditions.checkArgument(params.getStudentId() != null && params.getStudentId() > 0L,
                        "学生ID不正确");
                Long userId = orgStudentDao.getUserId(params.getStudentId());
                commentCount = orgLessonCommentDao.getLessonCommentCountMap(lessonIds, orgId, userId, null,
                        UserRole.STUDENT.getRole(), false);
                List<OrgLessonSign> lessonSign = orgLessonSignDao.getStudentSign(orgId, userId,
                        UserRole.STUDENT.getRole(), lessonIds, new String[] { "lessonId", "status" });
                if (CollectionUtils.isNotEmpty(lessonSign)) {
                    lessonSignStatus = CollectorUtil.collectMap(lessonSign,
                            new Function<OrgLessonSign, Long>() {
                                @Override
                                public Long apply(OrgLessonSign input) {
                                    return input.getLessonId();
                                }
                            },
                            new Function<OrgLessonSign, Integer>() {
                                @Override
                                public Integer apply(OrgLessonSign input) {
                                    return input.getStatus();
                                }
                            });
                    log.debug("student lesson sign:{}", lessonSignStatus);
                }
            }
            result = this.buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap,
                    studentCountMap, signStudentCountMap, signedStudentCountMap, commentCount, lessonSignStatus);
        } else {
            result.setFirstLessonStartTime(params.getFirstLessonStartTime());
            result.setLastLessonStartTime(params.getLastLessonStartTime());
            if (params.getFirstLessonStartTime() == null && params.getLastLessonStartTime() == null) {
                result.setFirstLessonStartTime(DateUtil.getCurrentDate());
            }
        }
        return result;
    }

    /**
     * Resolves a teacher real name per lesson. When the given lesson→teacher map is empty it is
     * loaded for lessonIds, and the names are then fetched in one batch. Lessons whose teacher has
     * no name are left out of the result, so a lookup for them returns null.
     */
    private Map<Long, String> getLessonIdTeacherName(Long orgId, Collection<Long> lessonIds, Map<Long, Long> lessonTeacherIdMap) {
        long start = System.currentTimeMillis();
        if (MapUtils.isEmpty(lessonTeacherIdMap)) {
            lessonTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
        }
        Map<Long, String> teacherNameMap = teacherDao.getTeacherRealNameMap(lessonTeacherIdMap.values());
        Map<Long, String> lessonIdTeacherNameMap = new HashMap<Long, String>(lessonTeacherIdMap.size());
        for (Long lessonId : lessonTeacherIdMap.keySet()) {
            String name = teacherNameMap.get(lessonTeacherIdMap.get(lessonId));
            if (name != null) {
                lessonIdTeacherNameMap.put(lessonId, name);
            }
        }
        return lessonIdTeacherNameMap;
    }

    /**
     * Builds the filters for orgClassLessonDao.queryLessons: course, room, and a lesson id set
     * taken from the student's lessons and the teacher's lessons. The ids of the org's deleted
     * courses go to the query as an exclusion list. A student or teacher filter that matches
     * nothing returns an empty list early, so the query never runs with a filter that found no
     * lessons.
     */
    private List<OrgClassLesson> queryLesson(Long orgId, Map<Long, Long> lessonIdTeacherIdMap,
                                             ListLessonsRequestDto params, boolean isTimeTable, boolean includeDelCourse) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> teacherIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        if (params.getCourseId() != null) {
            courseIds.add(params.getCourseId());
        }
        // Only on the timetable path, staff sub-accounts are limited to their visible courses. A
        // sub-account id with no account row is a business error.
        if (TianxiaoMContext.getTXCascadeId() != null && isTimeTable == true) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
            if (txCascadeAccount == null) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
            }
            if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                // handleStaffCourseIds either fills the empty set with the visible courses or
                // clears a requested course that is not visible. An empty set after it means
                // nothing may be shown.
                handleStaffCourseIds(orgId, TianxiaoMContext.getTXCascadeId(), courseIds);
                if (CollectionUtils.isEmpty(courseIds)) {
                    return Collections.EMPTY_LIST;
                }
            }
        }
        if (params.getRoomId() != null) {
            roomIds.add(params.getRoomId());
        }
        if (params.getTeacherId() != null) {
            teacherIds.add(params.getTeacherId());
        }
        // Student lesson ids and teacher lesson ids go into the same set, so with both filters the
        // DAO receives the union of the two lists.
        if (params.getStudentId() != null) {
            lessonIds.addAll(courseStudentService.getStudentLessonIds(orgId, params.getStudentId()));
            if (CollectionUtils.isEmpty(lessonIds)) {
                return Collections.emptyList();
            }
        }
        // With no teacher requested this gives an empty map; otherwise it maps each of that
        // teacher's lessons to the teacher.
        lessonIdTeacherIdMap = this.queryLessonIdByTeacherId(orgId, teacherIds);
        if (CollectionUtils.isNotEmpty(teacherIds) && lessonIdTeacherIdMap.isEmpty()) {
            return Collections.emptyList();
        }
        lessonIds.addAll(lessonIdTeacherIdMap.keySet());
        Date startTime = params.getStartTime();
        Date endTime = params.getEndTime();
        // The timetable path filters by first and last lesson start instead of startTime and
        // endTime.
        if (isTimeTable) {
            startTime = params.getFirstLessonStartTime();
            endTime = params.getLastLessonStartTime();
        }
        List<Long> notInCourseIds = null;

        // Deleted courses are found through the org's account number rather than orgId, so the
        // account row must exist.
        OrgAccount orgAccount = orgAccountDao.getById(orgId, "number");
        Long number = orgAccount.getNumber().longValue();
        // Guava's Lists.transform returns a lazy view, so each course id is read from its
        // OrgCourse when the DAO walks the list.
        notInCourseIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber(number, DeleteStatus.DELETED.getValue(),
                new String []{"id", "courseType"}), new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });

        List<OrgClassLesson> lessons = orgClassLessonDao.queryLessons(notInCourseIds, orgId, courseIds, roomIds, lessonIds, startTime, endTime,
                params.getPageDto(), null);
        return lessons;
    }

    /*
     * 查询员工可见的课程id
     */
    @Override
    @Transactional(readOnly = true)
    public void handleStaffCourseIds(Long orgId, Integer cascadeId, Set<Long> courseIds) {
        // Visible courses are the class courses this sub-account created plus the courses its
        // teacher user teaches. An empty courseIds is filled with them. A non-empty one is kept
        // only if every requested id is visible and is cleared otherwise; for example, a request
        // for {5} with visible {5, 9} stays {5}, and a request for {7} becomes empty.
        Set<Long> courseIdSet = new HashSet<>();
        List<Long> tmpIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(),
                null);
        courseIdSet.addAll(tmpIds);
        Long teacherId = teacherService.getUserIdByCascadeId(orgId, cascadeId);
        if (teacherId != null) {
            courseIdSet.addAll(courseTeacherDao.getCourseIdByTeacherId(teacherId));
        }

        if (CollectionUtils.isEmpty(courseIds)) {
            courseIds.addAll(courseIdSet);
        } else if (!courseIdSet.containsAll(courseIds)) {
            courseIds.clear();
        }
        log.debug("after set courseIds:{}", courseIds);
    }

    /**
     * Same filters as queryLesson with a different order and scope. Deleted courses are removed
     * from a requested course before the staff check, the staff limit applies whatever isTimeTable
     * is, and params' single lesson id is passed on to querySignInLessons.
     */
    private List<OrgClassLesson> querySignInLesson(Long orgId, Map<Long, Long> lessonIdTeacherIdMap,
                                                   ListLessonsRequestDto params, boolean isTimeTable) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> teacherIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();

        OrgAccount orgAccount = orgAccountDao.getById(orgId, "number");
        Long number = orgAccount.getNumber().longValue();
        // The deleted course ids are used twice: first to void a requested deleted course, then as
        // the exclusion list of the lesson query.
        List<Long> delCourseIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber(number, DeleteStatus.DELETED.getValue(),
                new String[] {"id"}),new Function<OrgCourse, Long>() {
                    @Override
                    public Long apply(OrgCourse input) {
                        return input.getId();
                    }
                });

        if (params.getCourseId() != null) {
            courseIds.add(params.getCourseId());
            // A requested course that is deleted leaves the set empty here, and no lessons are
            // returned.
            courseIds.removeAll(delCourseIds);
            if (courseIds.isEmpty()) {
                return Collections.emptyList();
            }
        }
        if (TianxiaoMContext.getTXCascadeId() != null) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
            if (txCascadeAccount == null) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
            }
            if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                handleStaffCourseIds(orgId, TianxiaoMContext.getTXCascadeId(), courseIds);
                if (CollectionUtils.isEmpty(courseIds)) {
                    return Collections.EMPTY_LIST;
                }
            }
        }
        if (params.getRoomId() != null) {
            roomIds.add(params.getRoomId());
        }
        if (params.getTeacherId() != null) {
            teacherIds.add(params.getTeacherId());
        }
        if (params.getStudentId() != null) {
            lessonIds.addAll(courseStudentService.getStudentLessonIds(orgId, params.getStudentId()));
            if (CollectionUtils.isEmpty(lessonIds)) {
                return Collections.emptyList();
            }
        }
        // As in queryLesson, a teacher filter with no lessons ends the call with an empty list.
        lessonIdTeacherIdMap = this.queryLessonIdByTeacherId(orgId, teacherIds);
        if (CollectionUtils.isNotEmpty(teacherIds) && lessonIdTeacherIdMap.isEmpty()) {
            return Collections.emptyList();
        }
        lessonIds.addAll(lessonIdTeacherIdMap.keySet());
        Date startTime = params.getStartTime();
        Date endTime = params.getEndTime();
        if (isTimeTable) {
            startTime = params.getFirstLessonStartTime();
            endTime = params.getLastLessonStartTime();
        }

        List<OrgClassLesson> lessons = orgClassLessonDao.querySignInLessons(orgId, courseIds, delCourseIds,roomIds,
                lessonIds, startTime, endTime, params.getPageDto(), params.getLessonId());
        return lessons;
    }

    /**
     * Returns one timetable row per lesson between params' start and end time, which must both be
     * set with the end after the start. Teacher names are shown only for teachers kept by the
     * soft-delete filter, or for lessons that have already ended. Rows of deleted or missing
     * courses, or of another course type, are dropped.
     */
    @Override
    @Transactional(readOnly = true)
    public List<LessonTimeTableResponseDto> queryTimeTable(Long orgId, ListLessonsRequestDto params) {
        Preconditions.checkArgument(params.getStartTime() != null && params.getEndTime() != null,
                "start time or end time is null");
        Preconditions.checkArgument(params.getEndTime().after(params.getStartTime()), "time condition error");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
        // isTimeTable=false: the window is startTime/endTime and no staff course limit is applied.
        List<OrgClassLesson> lessons = queryLesson(orgId, lessonIdTeacherIdMap, params, false, false);
        if (CollectionUtils.isNotEmpty(lessons)) {
            Set<Long> lessonIds = Sets.newHashSet();
            for (OrgClassLesson lesson : lessons) {
                courseIds.add(lesson.getCourseId());
                roomIds.add(lesson.getRoomId());
                lessonIds.add(lesson.getId());
            }
            // When no teacher map is at hand, the teacher ids are loaded for the lessons just
            // found.
            if (lessonIdTeacherIdMap.isEmpty()) {
                lessonIdTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
                log.debug("query lessonId teacherId map:{}by lessonIds:{}", lessonIdTeacherIdMap, lessonIds);
            }
            Map<Long, OrgCourse> courseMap = this.getOrgCourseMap(orgId, courseIds);
            Map<Long, String> teacherNameMap = teacherDao.getTeacherRealNameMap(lessonIdTeacherIdMap.values());
            // A copy of the key set is filtered, so teacherNameMap keeps every teacher's name.
            Collection<Long> orgCourseTeacherUserIds = new HashSet<>(teacherNameMap.keySet());
            filterSoftDelTeacherService.filterOrgCourseTeacherWithUserIds(orgId, orgCourseTeacherUserIds);
            Map<Long, OrgClassRoom> classRoomMap = this.getOrgClassRoomMap(roomIds);
            List<LessonTimeTableResponseDto> result = Lists.newArrayList();
            Date currentDate = new Date();

            for (OrgClassLesson lesson : lessons) {
                Long teacherId = lessonIdTeacherIdMap.get(lesson.getId());
                String teacherName = "";
                // For example, a lesson whose teacher was soft-deleted shows the name once the
                // lesson has ended, but an empty name while it is still to come, so past
                // timetables keep their history.
                boolean needShow = (orgCourseTeacherUserIds.contains(teacherId) || lesson.getEndTime().compareTo(currentDate) < 0);
                if (needShow) {
                    teacherName = teacherNameMap.get(teacherId);
                }
                OrgCourse tempCourse = courseMap.get(lesson.getCourseId());
                // isDel == 0 keeps undeleted courses only. A course missing from courseMap also
                // drops its row.
                if (tempCourse != null && tempCourse.getIsDel()==0 && (params.getCourseType()==null || params.getCourseType()==tempCourse.getCourseType())) {
                    LessonTimeTableResponseDto dto = this.buildTimeTableDto(lesson, tempCourse, classRoomMap.get(lesson.getRoomId()), teacherId, teacherName);
                    result.add(dto);
                }
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Loads rooms with name, size and recycle status and keys them by id. Callers look rooms up by
     * a lesson's roomId, so a lesson whose room was not loaded gets no room data.
     */
    private Map<Long, OrgClassRoom> getOrgClassRoomMap(Collection<Long> roomIds) {
        List<OrgClassRoom> classRooms = orgClassRoomDao.getByIds(roomIds, "id", "roomName", "roomSize", "recycleStatus");
        return CollectorUtil.collectMap(classRooms, new Function<OrgClassRoom, Long>() {
            @Override
            public Long apply(OrgClassRoom input) {
                return input.getId();
            }
        });
    }

    /**
     * Loads the display columns of the courses, passes the list to
     * orgCourseListService.getCourseList with every flag false, and keys the result by course id.
     */
    private Map<Long, OrgCourse> getOrgCourseMap(Long orgId, Collection<Long> courseIds) {
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, "id", "cover", "name", "color", "isDel",
                "courseType");
        orgCourseListService.getCourseList(courseList, orgId, false, false, false, false, false, false, false);
        return CollectorUtil.collectMap(courseList, new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });
    }


    /**
     * 组织课程表数据
     */
    private LessonTimeTableResponseDto buildTimeTableDto(OrgClassLesson lesson, OrgCourse course, OrgClassRoom classRoom, Long teacherId, String teacherName) {
        // Course fields stay unset when course is null. A room in the recycle bin keeps its id on
        // the row but gets no name, and a null teacher name becomes an empty string.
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
        dto.setTeacherName(teacherName == null ? StringUtils.EMPTY : teacherName);
        return dto;
    }

    /**
     * Turns lessons into LessonResponseDto rows in list order and tracks the earliest and latest
     * lesson start. Any count or status map may lack a lesson's key; a missing count shows as 0
     * and a missing status falls back to the time-based course status.
     */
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
                // The first/last start range counts every lesson, including those skipped just
                // below for a missing course.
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
                // Lessons whose course is not in courseMap are left out of the list.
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
                // The course status follows the clock: not started before the start, signing
                // strictly between start and end, and no sign after the end, which also sets
                // isOver. At the exact end instant neither check matches, so the status stays not
                // started.
                if (now.after(lesson.getEndTime())) {
                    signStatus = CourseSignStatus.NO_SIGN;
                    dto.setIsOver(1);
                }
                if (now.after(lesson.getStartTime()) && now.before(lesson.getEndTime())) {
                    signStatus = CourseSignStatus.SIGNING;
                }
                Integer signCount = signStudentCountMap.get(lesson.getId());
                Integer inClassCount = signedStudentCountMap.get(lesson.getId());
                // A student's own sign status, when one is known, replaces the course status.
                // Otherwise any sign count above 0 turns the course status into signed; for
                // example, a running lesson with 3 sign rows shows signed rather than signing.
                SignStatus stuSignStatus = SignStatus.getSignStatusByCode((lessonSignStatus.get(lesson.getId())));
                if (stuSignStatus != null) {
                    log.debug("lessonId:{},lessonSignStatus:{},status:{}", lesson.getId(), lessonSignStatus, stuSignStatus);
                    dto.setSignStatusEnum(stuSignStatus);
                } else {
                    if (signCount != null && signCount > 0) {
                        signStatus = CourseSignStatus.SIGNED;
                    }
                    dto.setCourseSignStatusEnum(signStatus);
                }

                //计算评价状态
                Integer commentCnt = commentCount.get(lesson.getId());
                // Without comments, the comment status is worked out from the lesson's start and
                // end times.
                if (null != commentCnt && commentCnt > 0) {
                    dto.setCommentEnum(CommentStatus.COMMENTED);
                } else {
                    dto.setCommentEnum(CommentStatus.getCommentStatusByTime(lesson.getStartTime(), lesson.getEndTime(), true));
                }
                Integer studentCount = studentCountMap.get(lesson.getId());
                // signCount gets the signed-in count and totalSignCount the overall sign count,
                // each 0 when the map has no entry.
                dto.setSignCount(null == inClassCount ? 0 : inClassCount);
                dto.setTotalSignCount(null == signCount ? 0 : signCount);
                dto.setStudentCount(null == studentCount ? 0 : studentCount);
                result.getList().add(dto);
            }
        }
        return result;
    }

    /**
     * Maps lesson id to teacher id for the given teachers. If one lesson has several of these
     * teachers, the last row read wins. Empty input or no rows give Collections.emptyMap, which is
     * immutable, so callers must not add to it.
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
        // Loads one lesson of this org with its course's display fields and a time-based sign
        // status. A lesson of another org is reported like a missing one, and a missing course is
        // a system error.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
        OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
        Date now = new Date();
        if (lesson != null && orgId.equals(lesson.getOrgId())) {
            LessonTimeTableResponseDto dto = new LessonTimeTableResponseDto();
            //课程类型
            OrgCourse course = orgCourseDao.getByCourseId(lesson.getCourseId(), "id", "name", "courseType", "color", "isFinish");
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
            // Here the status is signing from just after the start until before the end, and no
            // sign from the end on; the exact end instant counts as no sign.
            CourseSignStatus signStatus = CourseSignStatus.HAS_NOT_STARTED;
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

    /**
     * Student-center view of a lesson. It reads the student from the SMS token, reuses
     * lessonDetail for the full data, then fills in the student's own name, avatar, comment flag
     * and sign record. Any exception is logged and the method returns null, so callers must handle
     * null.
     */
    @Override
    public StudentCenterLessonDetailDto lessonDetail(Long orgId, Long lessonId, String smsToken, boolean needStudentSign) {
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
            // Only the token's student is used. The loop stops at the first match, and if none
            // matches, the student fields stay empty.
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
                // Without a sign row, the lesson-level sign fields copied above remain.
                if (orgLessonSign != null) {
                    dto.setSignRemark(orgLessonSign.getSignRemark());
                    dto.setSignStatus(orgLessonSign.getStatus());
                    dto.setSignStatusStr(SignStatus.getSignStatusByCode(orgLessonSign.getStatus()).getMessage());
                }
                break;
            }
            Date now = new Date();
            // Once the lesson has ended, isOver is set to 1; otherwise it keeps the DTO's default.
            if (now.after(lessonTimeTableResponseDto.getEndTime())) {
                dto.setIsOver(1);
            }
            return dto;

        } catch (Exception e) {
            log.warn("lesson detail warn = {}", e);
        }
        return null;
    }

    /**
     * Adds to lessonInfo the lesson's students (counting those signed), its first teacher, its
     * room name, edit, sign and comment permissions, and, for one-to-one courses, whether the
     * student has finished.
     */
    @Override
    @Transactional(readOnly = true)
    public LessonTimeTableResponseDto lessonDetail(Long orgId, Long lessonId, boolean needStudentSign) {
        LessonTimeTableResponseDto dto = lessonInfo(orgId, lessonId);
        dto.setStudents(courseStudentService.getLessonStudent(orgId, lessonId, needStudentSign));
        for(OrgStudentsChooseListDto student : dto.getStudents()){
            if(student.getSignStatus() != null && SignStatus.SIGNED.getCode() == student.getSignStatus()){
                dto.increaseSignStudent();
            }
        }
        List<TeacherResponseDto> teacherDtos = courseTeacherService.getLessonTeacher(orgId, lessonId);
        if (CollectionUtils.isNotEmpty(teacherDtos)) {
            // Only the first teacher returned is shown.
            TeacherResponseDto teacherDto = teacherDtos.get(0);
            dto.setTeacherId(teacherDto.getTeacherId());
            dto.setTeacherName(teacherDto.getTeacherName());
        }

        // Room 0 or null means no room. A room in the recycle bin is still shown when
        // DateUtil.compare on the lesson start and the current time returns true; otherwise the
        // room id and name are cleared.
        if (dto.getRoomId() != null && dto.getRoomId() > 0) {
            OrgClassRoom classRoom = orgClassRoomDao.getById(dto.getRoomId(), "id", "roomName", "recycleStatus");
            log.debug("[lesson detail.classroom status]={}", classRoom.getRecycleStatus());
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
        // Editing needs the arrange permission and signing needs the sign-up permission.
        // Commenting is allowed exactly when signing is.
        dto.setEditable(hasPermission(orgId, dto.getCourseId(), lessonId, TXPermissionConst.IF_CLASS_ARRANGE).getType());
        dto.setSignable(hasPermission(orgId, dto.getCourseId(), lessonId, TXPermissionConst.IF_SIGNUP).getType());

        dto.setCommentable(dto.getSignable());
        /**
         * 一对一情况,看学生的完结状态
         */
        if (CourseTypeEnum.isOneToOne(dto.getCourseType())) {
            if (dto.getStudents() != null && dto.getStudents().size() > 0) {
                // The first student's course record decides, and isFinished treats a missing
                // record as finished.
                boolean isFinish = isFinished(orgId, dto.getCourseId(), dto.getStudents().get(0).getUserId());
                dto.setCourseFinish(isFinish ? 1 : 0);

            }
        }
        return dto;
    }

    /**
     * Returns false only when the student's course record exists with status 0. A missing record
     * or any other status counts as finished.
     */
    private boolean isFinished(Long orgId, Long courseId, Long userId) {
        OrgStudentCourse studentCourse = orgStudentCourseDao.getStudentCourse(orgId, courseId, userId);
        if (studentCourse == null || studentCourse.getStatus() != 0)
            return true;
        else
            return false;
    }

    /**
     * Decides whether the current sub-account may arrange or sign this lesson. With no sub-account
     * it is allowed, and without the permission code on APP it is forbidden. A non-staff account
     * holding the code is allowed. Staff are allowed if their teacher user is among the lesson's
     * sign teachers (for sign-up) or the course's teachers (otherwise), or if they created the
     * course as a class course; otherwise forbidden.
     */
    private PermissionType hasPermission(Long orgId, Long courseId, Long lessonId, TXPermissionConst permissionConst) {
        Integer cascadeId = (TianxiaoMContext.getTXCascadeId());
        PermissionType type = PermissionType.FORBIDDEN;
        if (cascadeId != null && cascadeId > 0) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId);
            boolean hasPermission = permissionService.checkPermission(orgId, cascadeId, DeviceType.APP, permissionConst.getPCode());
            if (hasPermission) {
                List<Long> teacherIds = null;
                if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                    // The sign-up check uses the teachers of this lesson, while the arrange check
                    // uses the teachers of the whole course.
                    if (permissionConst == TXPermissionConst.IF_SIGNUP)
                        teacherIds = orgClassLessonDao.listCourseLessonTeacherId(lessonId);//签到老师
                    else
                        teacherIds = courseTeacherDao.getTeacherIdsByCourseId(courseId);//获取到老师id
                    Long teacherId = teacherService.getUserIdByCascadeId(orgId, cascadeId);
                    if (teacherId != null && teacherIds.contains(teacherId)) {
                        return PermissionType.ALLOWED;
                    } else {
                        List<Long> tempIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
                        if (CollectionUtils.isEmpty(tempIds) || !tempIds.contains(courseId)) {
                            type = PermissionType.FORBIDDEN;
                        } else {
                            type = PermissionType.ALLOWED;
                        }
                    }
                } else {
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

	/**
	 * Soft-deletes one lesson after checking the org, the staff permission, and that the lesson
	 * has no comments and no sign rows. Students and teachers are unlinked first, then the lesson
	 * is marked deleted and the course renumbered, so the deleted lesson no longer takes a number.
	 * Sign-up lessons and conflict rows are removed last, all in one transaction.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delLesson(final Long orgId, final Long lessonId) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
		final OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
		if (lesson == null || !orgId.equals(lesson.getOrgId())) {
			log.warn("lesson id:{} is illegal,query lesson:{}", lessonId, lesson);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节不存在或已被删除");
		}
		// Throws for staff outside their created class courses, before any data is read or
		// changed.
		this.hasDeleteLessonPermission(lesson.getCourseId());
        if (CollectionUtils.isNotEmpty(orgLessonCommentDao.getLessonComments(lessonId, null, null, "id"))) {
            throw new BussinessException(CommentErrorCode.LESSON_WITH_COMMENT);
        }
        if (CollectionUtils.isNotEmpty(orgLessonSignDao.getLessonSignList(orgId, null, lessonId, null, null, null, false, null, null, "id"))) {
            throw new BussinessException(CommentErrorCode.LESSON_WITH_SIGN);
        }
		courseStudentService.deleteStudentFromLesson(orgId, lessonId, null);
        courseTeacherService.delTeacherFromLesson(orgId, lessonId, null);
		final List<Long> lessonIds = Lists.newArrayList();
		lessonIds.add(lessonId);
		orgClassLessonDao.updateDelByLessonIds(orgId, lessonIds);
		this.resetLessonNumber(orgId, lesson.getCourseId());
        signupCourseLessonService.deleteClassLessons(orgId, lessonIds);
        orgLessonConflictService.delByLessonIds(orgId, lessonIds);
	}

    /**
     * Staff may delete lessons only in class courses they created; teaching a course is not enough
     * here, unlike editValidate. Other account types, and calls without a sub-account, pass.
     */
    void hasDeleteLessonPermission(final Long courseId) {
        if (TianxiaoMContext.getTXCascadeId() != null) {
			final TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
			if (txCascadeAccount == null) {
				throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
			}
			if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
				List<Long> tempIds = orgCourseDao.getCourseIdsByCascadeId(TianxiaoMContext.getTXCascadeId(), null,
						CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
				if (CollectionUtils.isEmpty(tempIds) || !tempIds.contains(courseId)){
					throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "无权操作");
				}
			}
		}
    }

	/**
	 * Updates one lesson's times, room, teacher and name. A time change also renumbers the course
	 * and updates the lesson duration on the student lessons and the sign-up lessons. The room is
	 * linked to the course, the teacher links are reset, and the conflict row is overwritten with
	 * the new teacher, room and times.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void editLesson(final Long orgId, final EditLessonRequestDto editDto) {
		Preconditions.checkNotNull(editDto, "param can not be null");
		editDto.validate();
		final OrgClassLesson lesson = this.orgClassLessonDao.getById(editDto.getLessonId());
		if (lesson == null || !orgId.equals(lesson.getOrgId())) {
			log.warn("lesson id:{} is illegal,query lesson:{}", editDto.getLessonId(), lesson);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节ID不正确");
		}
        editValidate(orgId, lesson.getCourseId());
        // Every edit saves the lesson with normal delete status.
        lesson.setDelStatus(DataStatus.NORMAL.getValue());
		boolean needRearrange = false;
		// Date.equals is used, so a difference of even one millisecond in either bound counts as a
		// change.
		if (!editDto.getEndTime().equals(lesson.getEndTime()) || !editDto.getStartTime().equals(lesson.getStartTime())) {
			lesson.setEndTime(editDto.getEndTime());
			lesson.setStartTime(editDto.getStartTime());
			needRearrange = true;
		}
		List<Long> teacherIds = Lists.newArrayList();
		// A missing room or teacher becomes 0, so the lesson and the conflict row store 0. A
		// missing teacher also leaves teacherIds empty for resetLessonTeacher.
		if (editDto.getRoomId() == null) {
			editDto.setRoomId(0l);
		}
		if (editDto.getTeacherId() == null) {
			editDto.setTeacherId(0l);
		} else {
			teacherIds.add(editDto.getTeacherId());
		}
		lesson.setRoomId(editDto.getRoomId());
		lesson.setUpdateTime(new Date());
		lesson.setName(editDto.getLessonName());
		this.orgClassLessonDao.update(lesson);
		if (needRearrange) {
			this.resetLessonNumber(orgId, lesson.getCourseId());
            // Duration in minutes, e.g. 9:00 to 10:30 gives 90. It is written to every student
            // lesson row of this lesson and then to the sign-up lessons.
            Integer duration = DateUtil.getMinuteDiff(lesson.getStartTime(), lesson.getEndTime());
            List<Long> userIds = orgStudentLessonDao.getUserIds(editDto.getLessonId(), orgId);
            orgStudentLessonDao.batchUpdateLessonDuration(userIds, duration, editDto.getLessonId());
            signupCourseLessonService.updateLessonDuration(orgId, lesson);
        }
		Set<Long> roomIds = Sets.newHashSet();
		roomIds.add(editDto.getRoomId() != null ? editDto.getRoomId() : 0L);
		this.classRoomService.addClassRoomCourse(orgId, lesson.getCourseId(), roomIds);
		this.courseTeacherService.resetLessonTeacher(orgId, lesson.getCourseId(), lesson.getId(), teacherIds);
        OrgLessonConflict conflict = new OrgLessonConflict();
        conflict.setOrgId(orgId);
        conflict.setTeacherId(editDto.getTeacherId());
        conflict.setRoomId(editDto.getRoomId());
        conflict.setLessonId(editDto.getLessonId());
        conflict.setStartTime(editDto.getStartTime());
        conflict.setEndTime(editDto.getEndTime());
        conflict.setDelStatus(DataStatus.NORMAL.getValue());
        orgLessonConflictService.updateOrgLessonConflictsForce(conflict);
	}

	/**
	 * Staff may edit lessons of any course they created, with no class-type filter, or of any
	 * course their teacher user teaches; otherwise permission is denied. Other account types pass.
	 */
	void editValidate(Long orgId, Long courseId) {
		if (TianxiaoMContext.getTXCascadeId() != null) {
			final TXCascadeAccount txCascadeAccount = cascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
			if (txCascadeAccount == null) {
				throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
			}
			if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                List<Long> courseIds = new ArrayList<>();
                List<Long> tempIds = orgCourseDao.getCourseIdsByCascadeId(TianxiaoMContext.getTXCascadeId(), null, null, null);
				courseIds.addAll(tempIds);
                Long teacherId = teacherService.getUserIdByCascadeId(orgId, TianxiaoMContext.getTXCascadeId());
                List<Long> teacherCourseIds = null;
                if (teacherId != null) {
                    teacherCourseIds = courseTeacherDao.getCourseIdByTeacherId(teacherId);
                }
                if (teacherCourseIds != null && teacherCourseIds.size() > 0) courseIds.addAll(teacherCourseIds);
				if (CollectionUtils.isEmpty(courseIds) || !courseIds.contains(courseId)) {
                    throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "无权操作不属于您的课节");
				}
			}
		}
	}

	/**
	 * Renumbers every lesson of the course 1, 2, 3 ... in the order the DAO returns them and
	 * writes all numbers in one batch. For example, three lessons get 1, 2 and 3, and after one is
	 * deleted the remaining two become 1 and 2. A course with no lessons is left alone.
	 */
	private void resetLessonNumber(final Long orgId, final Long courseId) {
		final List<OrgClassLesson> lessons = this.orgClassLessonDao.queryLessons(orgId, Lists.newArrayList(courseId),
				null, null, null, null, null, null, "id");
		if (CollectionUtils.isNotEmpty(lessons)) {
			int index = 1;
			@SuppressWarnings("unchecked")
			final Map<String, Number>[] params = new Map[lessons.size()];
			for (final OrgClassLesson lesson : lessons) {
				final Map<String, Number> param = new HashMap<String, Number>();
				param.put("id", lesson.getId());
				param.put("number", index);
				// index starts at 1, so slot index-1 fills the array from 0 with no gaps.
				params[index - 1] = param;
				index++;
			}
			this.orgClassLessonDao.batchUpdateLessonNumber(params);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Long getTeacherId(final Long orgId, final Long lessonId) {
		// Returns the teacher of the lesson's teacher link, or null when the lesson has none.
		final OrgTeacherLesson teacherLesson = this.orgTeacherLessonDao.getByLessonId(orgId, lessonId);
		if (teacherLesson != null) {
			return teacherLesson.getTeacherId();
		}
		return null;
	}

	@Override
	@Transactional(readOnly = true)
	public List<Long> getLessonStudentUserIds(final Long orgId, final Collection<Long> lessonIds) {
		// Empty input returns a new empty list without touching the DAO.
		if (CollectionUtils.isEmpty(lessonIds)) {
			return Lists.newArrayList();
		}
        return orgStudentLessonDao.getUserIdsByLessonIds(orgId, lessonIds);
	}

	/**
	 * Writes the given timetable rows to an xlsx download named from the org's short name and the
	 * date range. The sheet has a blank label column first, then one column per day between start
	 * and end, headed with the weekday and day. ExcelCourseExportService lays out the rows from
	 * start time onward.
	 */
	@Override
	public void export(HttpServletResponse response, Long orgId, ListLessonsRequestDto param,
                       List<LessonTimeTableResponseDto> dtoList) {
		Preconditions.checkArgument(param.getStartTime() != null, "开始日期不能为空");
		Preconditions.checkArgument(param.getEndTime() != null, "结束日期不能为空");
		Preconditions.checkArgument(orgId != null && orgId > 0, "机构ID不能为空");
		String orgName = orgInfoDao.getOrgShortNameByOrgId(orgId.intValue());
		String startTimeStr = TianXiaoConstant.DAY_FORMAT.format(param.getStartTime());
		String endTimeStr = TianXiaoConstant.DAY_FORMAT.format(param.getEndTime());
		String fileName = orgName + "-课表统计-" + startTimeStr + "~" + endTimeStr + ".xlsx";
		SXSSFWorkbook workbook = null;
		final List<Date> dates = DateUtil.getDateBetween(param.getStartTime(), param.getEndTime());
		try {
			// A streaming workbook keeps a window of 200 rows in memory and flushes older rows to
			// disk, so large exports do not hold every row at once.
			workbook = new SXSSFWorkbook(200);
			Map cellStyleMap = new HashMap();
			List<ExportField> summaryFields = Lists.newArrayList();
			summaryFields.add(new ExportField(" ", "@", 5620));
			for (final Date date : dates) {
				summaryFields.add(new ExportField("周" + DateUtil.getChineseWeekDay(date) + "("
						+ DateUtil.getDayStr(date) + ")", "@", 5120));
			}
			List<String> titles = Lists.newArrayList();
			titles.add(startTimeStr + "~" + endTimeStr + "课表统计");
			ExcelCourseExportService.createSheet(workbook, "课表统计", titles, cellStyleMap, summaryFields, dtoList,
					param.getStartTime());
			ExcelCourseExportService.exportExcel(response, workbook, fileName);
			log.debug("course lesson export success");
		} catch (Exception e) {
			// Any export failure is logged and rethrown as a business error.
			log.error("export catch exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理异常");
		} finally {
			try {
				workbook.close();
			} catch (IOException e) {
				log.error("close workbook catch error:", e);
			}
		}
	}

	/**
	 * Builds a summary sheet from a JSON dump of timetable rows and writes it to a local file,
	 * outside Spring and any transaction.
	 */
	public static void main(String[] args) throws IOException {
		String json = FileUtils.readFileToString(new File("/Users/sampleuser/Downloads/response.json"));
		List<LessonTimeTableResponseDto> dtoList = JacksonUtil.str2List(json, LessonTimeTableResponseDto.class);
		Date startDate = new Date(1465747200682l);
		Date endDate = new Date(1466351999682l);
		System.out.println(DateUtil.getDateDiff(startDate, endDate));
		final List<Date> dates = DateUtil.getDateBetween(startDate, endDate);
		SXSSFWorkbook workbook = new SXSSFWorkbook(200);
		Map cellStyleMap = new HashMap();
		List<ExportField> summaryFields = Lists.newArrayList();
		summaryFields.add(new ExportField("", "@", 5620));
		for (final Date date : dates) {
			summaryFields.add(new ExportField("周" + DateUtil.getChineseWeekDay(date) + "(" + DateUtil.getDayStr(date)
					+ ")", "@", 5120));
		}
		List<String> titles = Lists.newArrayList();
		titles.add("课节汇总表");
		ExcelCourseExportService.createSheet(workbook, "课节汇总", titles, cellStyleMap, summaryFields, dtoList, startDate);
		File excelFile = new File("/Users/sampleuser/Documents/test1.xlsx");
		workbook.write(new FileOutputStream(excelFile));
	}

	/**
	 * Returns counts for the header: the number of class courses and a lesson count from
	 * getLessonCount at the current time. Without a sub-account the DTO comes back empty. Staff
	 * get their created class courses and, if any, the lesson count over them. Managers get the
	 * lesson count called with an empty course list, then the class course ids of the whole org.
	 */
	@Override
	public HeaderDto getHeaderInfo() {
		HeaderDto dto= new HeaderDto();
        Integer txCascadeAccountId = TianxiaoMContext.getTXCascadeId();
        if(txCascadeAccountId == null) {
            return dto;
        }
        OrgAccount orgAccount = orgAccountDao.getAccountById(TianxiaoMContext.getOrgId());
        if(orgAccount == null){
            log.info("orgAccount doesn't exist! orgAccountId:{}", TianxiaoMContext.getOrgId());
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "您无权使用此功能");
        }

        TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(txCascadeAccountId);
        if(txCascadeAccount == null){
            log.info("txCascadeAccount doesn't exist! txCascadeAccountId:{}", txCascadeAccountId);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "您无权使用此功能");
        }

        List<Long> courseIds = Lists.newArrayList();
        Integer notSignCount = 0;
        if(txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()){
            // 获取员工创建的班级
            courseIds = orgCourseDao.getCourseIdsByCascadeId(txCascadeAccountId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
            if(CollectionUtils.isNotEmpty(courseIds)){
                notSignCount = orgClassLessonDao.getLessonCount(orgAccount.getId(), courseIds, new Date());
            }
        }
        if(txCascadeAccount.getAccountType() == CascadeType.MANAGER.getValue()){
            notSignCount = orgClassLessonDao.getLessonCount(orgAccount.getId(), courseIds, new Date());
            courseIds  = orgCourseDao.getCourseIds(orgAccount.getNumber().longValue(), null, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
        }

        // Account types other than staff and manager keep an empty list and a zero count.
        Integer totalCount = courseIds.size();
        dto.setClassCount(totalCount);
        dto.setSignCount(notSignCount);
		return dto;
	}

    /**
     * Lists a course's lessons for a teacher-facing view. When teacherLesson is set, a staff
     * caller who created the course sees all its lessons. Otherwise params' teacher id is set to
     * the staff member's teacher user, or 0 when none, and queryLesson filters by it. Teacher and
     * room names are not loaded, so those fields stay empty.
     */
    @Override
    @Transactional(readOnly = true)
    public ListLessonResponseDto queryCourseLessons(Long orgId, ListLessonsRequestDto params) {
        ListLessonResponseDto result = new ListLessonResponseDto();
        List<OrgClassLesson> lessons = new ArrayList<OrgClassLesson>();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
        // 是否是班主任---需要查全部排课
        boolean isMaster = false;
        if (params.isTeacherLesson()) {
            Integer cascadeId = TianxiaoMContext.getTXCascadeId();
            if (TianxiaoMContext.getTXCascadeId() != null) {
                TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
                if (txCascadeAccount == null) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
                }
                if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                    // 获取当前员工老师id
                    Long teacherId = teacherService.getUserIdByCascadeId(orgId, TianxiaoMContext.getTXCascadeId());
                    // This overwrites any teacher id in the request, so staff see only their own
                    // lessons unless they created the course.
                    params.setTeacherId(teacherId == null ? 0 : teacherId.longValue());
                    List<Long> masterCourseIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
                    if (masterCourseIds.contains(params.getCourseId())) {
                        isMaster = true;
                    }
                }
            }
        }

        if (isMaster) {
            // The creator path queries every lesson of the course directly, with no date, room or
            // lesson filter.
            List<OrgClassLesson> masterLessons = orgClassLessonDao.queryLessons(orgId, Arrays.asList(params.getCourseId()), null, null, null, null, null, null);
            lessons = masterLessons;
        } else {
            lessons = queryLesson(orgId, lessonIdTeacherIdMap, params, true, false);
        }
        List<Long> courseIds = new ArrayList<Long>();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(lessons)) {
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
            // 查询课程
            Map<Long, OrgCourse> courseMap = getOrgCourseMap(orgId, courseIds);
            Map<Long, Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);
            log.info("******** params:{},{},result:{}", orgId, lessonIds, studentCountMap);
            Map<Long, Integer> signStudentCountMap = Maps.newHashMap();
            Map<Long, Integer> signedStudentCountMap = Maps.newHashMap();
            if (!params.isNeedStudentSignStatus() && params.isNeedSignInfo()) {
                signStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
                signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);
            }

            Map<Long, Integer> commentCount = Maps.newHashMap();
            Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
            if (params.isNeedStudentSignStatus()) {
                Preconditions.checkArgument(params.getStudentId() != null && params.getStudentId() > 0, "学生ID不正确");
                Long userId = orgStudentDao.getUserId(params.getStudentId());
                List<OrgLessonSign> lessonSign = orgLessonSignDao.getStudentSign(orgId, userId, UserRole.STUDENT.getRole(), lessonIds, new String[] { "lessonId", "status" });
                if (CollectionUtils.isNotEmpty(lessonSign)) {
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
                    log.debug("student lesson sign:{}", lessonSignStatus);
                }
            }
            Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
            Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
            // Empty name and room maps leave the teacher and room names unset, and no comment
            // counts are loaded here.
            result = buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap, studentCountMap, signStudentCountMap, signedStudentCountMap,
                    commentCount, lessonSignStatus);
            Date now = new Date();
            // 新课件
            int lastRow = result.getList().size() - 1;
            // Same rule as listLessons: the first row that has not ended, or the last row when
            // every lesson is over.
            if (lastRow >= 0) {
                result.setNewLessonId(result.getList().get(lastRow).getLessonId());
                for (LessonResponseDto response : result.getList()) {
                    if (now.before(response.getLessonEndTime())) {
                        result.setNewLessonId(response.getLessonId());
                        break;
                    }
                }
            }
        } else {
            result.setFirstLessonStartTime(params.getFirstLessonStartTime());
            result.setLastLessonStartTime(params.getLastLessonStartTime());
            if (params.getFirstLessonStartTime() == null && params.getLastLessonStartTime() == null) {
                result.setFirstLessonStartTime(DateUtil.getCurrentDate());
            }
        }

        return result;
    }

    /**
     * Builds schedule rows for the PC timetable. Lessons that match params and the optional
     * teachers, minus deleted courses, are wrapped with names and counts. They are then filtered
     * and given a status, a finished-lesson count, a room capacity and conflict flags. With
     * isConflict set to true, only conflicting lessons are returned.
     */
    @Override
    public List<LessonScheduleInfoDto> queryCourseLessonsByParams(Long orgId, TimeTableRequestDto params, PageDto pageDto) {
        Collection<Long> lessonIds = Lists.newArrayList();

        // 根据老师id 筛选课节
        if (CollectionUtils.isNotEmpty(params.getTeacherIds())) {
            // The teacher filter is turned into the ids of lessons linked to those teachers.
            List<OrgTeacherLesson> teacherLessons = orgTeacherLessonDao.queryTeacherLessons(orgId, params.getTeacherIds(), new String[] { "lessonId" });
            if (CollectionUtils.isNotEmpty(teacherLessons)) {
                lessonIds = BaseUtils.getPropertiesList(teacherLessons, "lessonId");
            }
        }

        // Deleted courses are found through the org's account number, and their ids go to the
        // query as an exclusion list.
        Long number = orgAccountDao.getById(orgId.intValue(), "number").getNumber().longValue();
        // 已删除课程
        List<Long> delIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber(number, DeleteStatus.DELETED.getValue(), "id"), new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });

        List<OrgClassLesson> lessons = orgClassLessonDao.getOrgClassLessonByParams(delIds, orgId, params, lessonIds, pageDto);
        List<LessonScheduleInfoDto> data = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(lessons)) {
            ListLessonResponseDto ret = wrap(orgId, lessons);
            List<LessonResponseDto> result = ret.getList();
            LessonScheduleInfoDto item = null;
            if (CollectionUtils.isNotEmpty(result)) {
                Set<Long> roomIds = BaseUtils.getPropertiesList(result, "roomId");
                Map<Long, OrgClassRoom> roomCache = getAndCachedClassRoom(roomIds);
                // 设定课程状态
                Date now = new Date();
                Set<Long> courseIds = BaseUtils.getPropertiesList(result, "courseId");
                Map<Long, Integer> cache = getAndCachedFinishedLessonCount(orgId, courseIds);

                List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds);
                Map<Long, OrgCourse> map = Maps.newHashMap();
                for (OrgCourse course : courseList) {
                    map.put(course.getId(), course);
                }
                for (LessonResponseDto dto : result) {
                    // One-to-one courses with no students on the lesson are hidden.
                    if (map.get(dto.getCourseId()).getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode() && dto.getStudentCount() == 0) {
                        continue;// 如果是1v1课程，但是没有学生则不显示
                    }
                    // Without a course type every row passes; with one, only rows whose course has
                    // that type pass.
                    if (params.getCourseType() == null || (params.getCourseType() != null && map.get(dto.getCourseId()).getCourseType() == params.getCourseType())) {
                        Long courseId = dto.getCourseId();
                        item = new LessonScheduleInfoDto();
                        item.setEndTime(dto.getLessonEndTime().getTime());
                        item.setStartTime(dto.getLessonStartTime().getTime());
                        item.setLessonId(dto.getLessonId());
                        item.setRoomId(dto.getRoomId());
                        item.setLessonName(dto.getLessonName());
                        // Room id 0 or missing shows the placeholder name instead of a room name;
                        // the teacher fields below follow the same rule.
                        if (dto.getRoomId() != null && dto.getRoomId() > 0) {
                            item.setRoomName(dto.getRoomName());
                        } else {
                            item.setRoomName("未设置");
                        }
                        item.setStudentCount(dto.getStudentCount());
                        item.setTeacherId(dto.getTeacherId());
                        if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
                            item.setTeacherName(dto.getTeacherName());
                        } else {
                            item.setTeacherName("未设置");
                        }
                        item.setCourseId(courseId);
                        item.setCourseName(dto.getCourseName());
                        item.setTotalStudents(dto.getStudentCount());
                        item.setIndex(dto.getIndex());

                        // The status follows the clock: not started before the start, finished
                        // after the end, otherwise ongoing, which also covers both exact boundary
                        // instants.
                        if (now.before(dto.getLessonStartTime())) {
                            item.setLessonStatus(LessonStatus.UN_START.getStatus());
                        } else if (now.after(dto.getLessonEndTime())) {
                            item.setLessonStatus(LessonStatus.FINISHED.getStatus());
                        } else {
                            item.setLessonStatus(LessonStatus.ONGOING.getStatus());
                        }
                        if (cache.containsKey(courseId)) {
                            item.setFinishedLessons(cache.get(courseId));
                        }
                        item.setCourseType(dto.getCourseType() == null ? CourseTypeEnum.COURSE_TYPE_CLASS.getCode() : dto.getCourseType());
                        // Capacity is set only for rooms found in roomCache, so rows without a
                        // loaded room keep the DTO's default.
                        long roomId = dto.getRoomId();
                        if (roomCache.containsKey(dto.getRoomId())) {
                            item.setRoomCapacity(roomCache.containsKey(roomId) ? roomCache.get(roomId).getRoomSize().intValue() : 0);
                        }
                        data.add(item);
                    }
                }
                if (CollectionUtils.isNotEmpty(data)) {
                    // Conflict flags are set on every row first. The loop then keeps all rows, or
                    // only the conflicting ones when isConflict equals TRUE.
                    buildConflictInfo(orgId, params.getStartTime(), params.getEndTime(), data);
                    List<LessonScheduleInfoDto> tempList = Lists.newArrayList();
                    for (LessonScheduleInfoDto dto : data) {
                        if (params.getIsConflict() == BizConf.TRUE.intValue() && dto.getIsConflict() == BizConf.FALSE.intValue()) {
                            continue;
                        }
                        tempList.add(dto);
                    }
                    log.info("end buildConflictInfo orgId:{},params={},data.size={},tempList.size={}", orgId, params, data.size(), tempList.size());
                    data = tempList;
                }
            }

        }
        log.info("queryCourseLessonsByCourseId.orgId:{}, params:{}, data:{}", orgId, params, data);
        return data;
    }

    /**
     * Flags each row with a teacher, room, or teacher-and-room conflict. Conflict rows of the
     * rows' teachers and rooms are loaded for the time window and counted pairwise, per teacher
     * and per room, by checkConflictCount. A lesson with a positive count in either map is marked
     * as conflicting.
     */
    private void buildConflictInfo(Long orgId, Long startTime, Long endTime, List<LessonScheduleInfoDto> lessonScheduleDto) {
        Set<Long> teacherIdSet = Sets.newHashSet();
        Set<Long> roomIdSet = Sets.newHashSet();
        boolean needFindTime = false;
        if (startTime == null || endTime == null) {
            needFindTime = true;
        }
        if (CollectionUtils.isEmpty(lessonScheduleDto)) {
            return;
        }
        for (LessonScheduleInfoDto dto : lessonScheduleDto) {
            if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
                teacherIdSet.add(dto.getTeacherId());
            }
            if (dto.getRoomId() != null && dto.getRoomId() > 0) {
                roomIdSet.add(dto.getRoomId());
            }
            if (needFindTime) {
                // When either bound is missing, both are widened over the rows: the start drops to
                // the earliest row start and the end rises to the latest row end, even where a
                // bound was given.
                if (startTime == null || startTime > dto.getStartTime()) {
                    startTime = dto.getStartTime();
                }
                if (endTime == null || (endTime < dto.getEndTime())) {
                    endTime = dto.getEndTime();
                }
            }
        }

        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        // 查询冲突情况 person —— conflict : list
        Map<Long, List<OrgLessonConflict>> teacherConflictMap = orgLessonConflictDao.queryConfilctByTeacherIdsAndTimeRange(orgId, teacherIdSet, startDate,
                endDate);
        Map<Long, List<OrgLessonConflict>> roomConflictMap = orgLessonConflictDao.queryConfilctByClassRoomIdsAndTimeRange(orgId, roomIdSet, startDate, endDate);

        // 进行检查，是否有冲突课件
        Map<Long, Integer> lessonTeacherConflictCount = checkConflictCount(teacherConflictMap);
        log.info("finish build lessonTeacherConflictCount,orgId={},result={}", orgId, lessonTeacherConflictCount);
        Map<Long, Integer> lessonRoomConflictCount = checkConflictCount(roomConflictMap);
        log.info("finish build lessonRoomConflictCount,orgId={},result={}", orgId, lessonRoomConflictCount);
        for (LessonScheduleInfoDto dto : lessonScheduleDto) {
            LessonConflictEnum conflict = LessonConflictEnum.NO_CONFLICT;

            Integer teacherConflictNum = lessonTeacherConflictCount.get(dto.getLessonId());
            if (teacherConflictNum == null) {
                teacherConflictNum = 0;
            }
            Integer roomConflictNum = lessonRoomConflictCount.get(dto.getLessonId());
            if (roomConflictNum == null) {
                roomConflictNum = 0;
            }
            // Teacher and room clashes together take precedence, then a teacher clash alone, then
            // a room clash alone.
            if (teacherConflictNum > 0 && roomConflictNum > 0) {
                conflict = LessonConflictEnum.TEACHER_AND_ROOM;
            } else if (teacherConflictNum > 0) {
                conflict = LessonConflictEnum.TEACHER;
            } else if (roomConflictNum > 0) {
                conflict = LessonConflictEnum.ROOM;
            }

            ConflictInfoDto conflictInfo = null;
            if (conflict != null && conflict != LessonConflictEnum.NO_CONFLICT) {
                conflictInfo = new ConflictInfoDto();
                conflictInfo.setConflictType(conflict.getCode());
                conflictInfo.setConflictTypeStr(conflict.getNote());
                dto.setIsConflict(BizConf.TRUE);
            } else {
                dto.setIsConflict(BizConf.FALSE);
            }
            dto.setConflictInfo(conflictInfo);
        }
    }

    /**
     * Within each teacher's or room's list, compares every pair of conflict rows and counts, per
     * lesson, how many other rows overlap it. Two rows overlap when each starts before the other
     * ends, so rows that only touch do not. For example, A 9:00–10:00, B 9:30–11:00 and C
     * 10:00–11:00 give A:1, B:2, C:1.
     */
    public Map<Long, Integer> checkConflictCount(Map<Long, List<OrgLessonConflict>> conflictMap) {
        Map<Long, Integer> conflictLessonCountMap = Maps.newHashMap();
        for (List<OrgLessonConflict> list : conflictMap.values()) {
            int size = list.size();
            // The pair loop is quadratic in the list size, and each overlapping pair adds one to
            // both lessons' counts.
            for (int i = 0; i < size - 1; i++) {
                OrgLessonConflict conflict = list.get(i);
                for (int j = i + 1; j < size; j++) {
                    OrgLessonConflict temp = list.get(j);
                    if (conflict.getEndTime().getTime() > temp.getStartTime().getTime() && conflict.getStartTime().getTime() < temp.getEndTime().getTime()) {
                        Integer count = conflictLessonCountMap.get(conflict.getLessonId());
                        if (count == null) {
                            count = new Integer(0);
                        }
                        conflictLessonCountMap.put(conflict.getLessonId(), ++count);

                        count = conflictLessonCountMap.get(temp.getLessonId());
                        if (count == null) {
                            count = new Integer(0);
                        }
                        conflictLessonCountMap.put(temp.getLessonId(), ++count);
                    }
                }
            }
        }
        return conflictLessonCountMap;
    }

    /**
     * Finished lesson count per course from the DAO. Empty input skips the query and returns an
     * empty map.
     */
    Map<Long, Integer> getAndCachedFinishedLessonCount(Long orgId, Collection<Long> courseIds) {
        Map<Long, Integer> cache = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(courseIds)) {
            cache = orgClassLessonDao.getFinishLessonCount(orgId, courseIds, DeleteStatus.NORMAL.getValue());
        }
        return cache;
    }

	/**
	 * 检测课程冲突
	 */
	void wrapConflictInfo(Long orgId, LessonScheduleInfoDto dto) {
		// Checks one row through orgLessonConflictService using its own teacher, room, times and
		// lesson id, then stores the result as the row's conflict flag and info. The page of 20
		// bounds only the check query.
		LessonConflictCheckDto lessonConflictCheckDto = new LessonConflictCheckDto();
		lessonConflictCheckDto.setEndTimeDate(new Date(dto.getEndTime()));
		lessonConflictCheckDto.setLessonId(dto.getLessonId());
		lessonConflictCheckDto.setPageNum(1);
		lessonConflictCheckDto.setPageSize(20);
		lessonConflictCheckDto.setRoomId(dto.getRoomId());
		lessonConflictCheckDto.setStartTimeDate(new Date(dto.getStartTime()));
		lessonConflictCheckDto.setTeacherId(dto.getTeacherId());
		LessonConflictEnum conflict = orgLessonConflictService.lessonConflictFlagCheck(orgId,
		        lessonConflictCheckDto);
		ConflictInfoDto conflictInfo = null;
		if (conflict != null && conflict != LessonConflictEnum.NO_CONFLICT) {
			conflictInfo = new ConflictInfoDto();
			conflictInfo.setConflictType(conflict.getCode());
			conflictInfo.setConflictTypeStr(conflict.getNote());
			dto.setIsConflict(BizConf.TRUE);
		} else {
			dto.setIsConflict(BizConf.FALSE);
		}
		dto.setConflictInfo(conflictInfo);
	}

	/**
	 * Builds LessonResponseDto rows with all the batch lookups: courses, teacher names, rooms,
	 * student counts and both sign counts. Comment counts and student sign status are left empty.
	 * The lessons are sorted by number in place, and teacher ids are filled in afterwards because
	 * the builder sets only names.
	 */
	private ListLessonResponseDto wrap(Long orgId, List<OrgClassLesson> lessons) {
		Set<Long> courseIds = Sets.newHashSet();
		Set<Long> roomIds = Sets.newHashSet();
		Set<Long> lessonIds = Sets.newHashSet();
		Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
		ListLessonResponseDto result = new ListLessonResponseDto();
		// 重排序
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

		Map<Long, OrgCourse> courseMap = Maps.newHashMap();
		// 获取课程信息
		courseMap = this.getOrgCourseMap(orgId, courseIds);
		// 老师姓名表
		Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
		// The map passed in is empty, so getLessonIdTeacherName loads the lesson teachers itself.
		lessonIdTeacherNameMap = this.getLessonIdTeacherName(orgId, lessonIds, lessonIdTeacherIdMap);
		Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
		// 获取教室信息
		classRoomMap = this.getOrgClassRoomMap(roomIds);
		Map<Long, Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);
		Map<Long, Integer> signStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
		Map<Long, Integer> signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId,
		        lessonIds);

		Map<Long, Integer> commentCount = Maps.newHashMap();
		Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
		result = this.buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap,
		        studentCountMap, signStudentCountMap, signedStudentCountMap, commentCount, lessonSignStatus);
		if (CollectionUtils.isNotEmpty(result.getList())) {
			// A second lookup supplies the teacher ids; rows whose lesson has no teacher link keep
			// a null teacher id.
			lessonIdTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
			for (LessonResponseDto dto : result.getList()) {
				if (lessonIdTeacherIdMap.containsKey(dto.getLessonId())) {
					dto.setTeacherId(lessonIdTeacherIdMap.get(dto.getLessonId()));
				}
			}
		}
		return result;
	}

	/**
	 * Keys rooms, with name and size, by id. An empty result gives an empty map.
	 */
	Map<Long, OrgClassRoom> getAndCachedClassRoom(Collection<Long> roomIds) {
		List<OrgClassRoom> rooms = orgClassRoomDao.getByIds(roomIds, new String[] { "id", "roomName", "roomSize" });
		Map<Long, OrgClassRoom> cache = Maps.newHashMap();
		if (CollectionUtils.isNotEmpty(rooms)) {
			cache = BaseUtils.listToMap(rooms, "id");
		}
		return cache;
	}

	/**
	 * Applies one operation to many lessons of a course. targetId carries the operation's
	 * argument: a JSON list of student ids, a teacher or room id, "start,end" time strings, or the
	 * new name. An empty lessonIds does nothing.
	 */
	@Override
	@Transactional
	public void batchOperateLesson(Long orgId, Long courseId, List<Long> lessonIds, BatchOperateType operateType,
	        String targetId) {
		if (CollectionUtils.isNotEmpty(lessonIds)) {
			if (operateType == BatchOperateType.del_lesson) {
				this.delLesson(orgId, courseId, lessonIds, targetId);
			} else if (operateType == BatchOperateType.add_student) {
				// 批量添加学员
				addStudent(orgId, courseId, lessonIds, targetId);
			} else if (operateType == BatchOperateType.del_student) {
				this.delStudent(orgId, courseId, lessonIds, targetId);
			} else if (operateType == BatchOperateType.change_teacher) {
				Long teacherId = Long.valueOf(targetId);
				this.changeTeacher(orgId, courseId, lessonIds, teacherId);
			} else if (operateType == BatchOperateType.change_classroom) {
				Long roomId = Long.valueOf(targetId);
				this.changeClassroom(orgId, courseId, lessonIds, roomId);
			} else if (operateType == BatchOperateType.change_time) {
				// Expects "start,end". A string without a comma fails on time[1] with an index
				// error.
				String[] time = targetId.split(",");
				String startTimeStr = time[0];
				String endTimeStr = time[1];
				this.changeTime(orgId, courseId, lessonIds, startTimeStr, endTimeStr);
			} else if(operateType == BatchOperateType.change_lesson_name) {
				// Names may be up to 20 characters, the same limit as when lessons are created.
				Preconditions.checkArgument(null != targetId && targetId.length() < 21, "批量修改课节名称为空或超过20字符");
				orgClassLessonDao.updateLessonName(orgId, lessonIds, targetId);
			}
		}
	}

	/**
	 * 批量删除课节
	 */
	private void delLesson(Long orgId, Long courseId, List<Long> lessonIds, String targetId) {
		// Keeps only the lesson ids that belong to this org, and refuses the whole batch if any of
		// them has a sign row for this course with signed, leave or absent status. After that, the
		// lessons, sign-up lessons, student lessons, teacher links and conflict rows are removed,
		// and the course is renumbered.
		lessonIds = getOrgLessonIds(orgId, lessonIds);
		if (lessonIds.isEmpty()) {
			return;
		}
		List<Integer> statusList = Lists.newArrayList();
		statusList.add(SignStatus.SIGNED.getCode());
		statusList.add(SignStatus.LEAVE.getCode());
		statusList.add(SignStatus.ABSENT.getCode());
		Map<String, Object> countCondition = new HashMap<String, Object>();
		countCondition.put("orgId", orgId);
		countCondition.put("courseId", courseId);
		countCondition.put("lessonId", lessonIds);
		countCondition.put("status", statusList);
		// The count covers all lessons at once, so one signed lesson blocks deleting the others
		// too.
		int count = orgLessonSignDao.countByCondition(countCondition, "userId", false);
		if (count > 0) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程已签到，不能删除");
		}

		// 1. 删除课节
		orgClassLessonDao.updateDelByLessonIds(orgId, lessonIds);
		// 签课删除课节
		signupCourseLessonService.deleteClassLessons(orgId, lessonIds);
		// 2. 删除这些班级的所有学生课节
		Map<String, Object> condition = Maps.newHashMap();
		// This condition map selects the org's student lesson rows of these lessons and carries
		// the delStatus value that update writes.
		condition.put("orgId", orgId);
		condition.put("lessonId", lessonIds);
		condition.put("delStatus", "1");
		orgStudentLessonDao.update(condition, new String[] { "delStatus" });

		// 3. 删除老师课节
		Map<String, Object> delCondition = new HashMap<String, Object>();
		delCondition.put("lessonId", lessonIds);
		orgTeacherLessonDao.delByCondition(delCondition);

		// 4. 删除这些lessonId的冲突课程提醒
		orgLessonConflictService.delByLessonIds(orgId, lessonIds);

		// 5. 重排课节序号
		resetLessonNumber(orgId, courseId);
	}

	/**
	 * Adds course students to many lessons. targetId is a JSON array of student ids, which are
	 * mapped to user ids; all of them must be among the course's students with status 0, or
	 * nothing is added. For each lesson, students already on it are skipped, soft-deleted rows are
	 * revived by id, and the rest are inserted. All new and revived rows go to the sign-up service
	 * ordered by lesson start.
	 */
	private void addStudent(Long orgId, Long courseId, List<Long> lessonIds, String targetId) {
		// 当前只支持班级批量添加和删除
		OrgCourse orgCourse = orgCourseDao.getById(courseId, new String[] {});
		if (orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
		}

		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课程不能添加学生，请下载新版天校");
		}
		List<Long> studentIds = null;
		try {
			studentIds = JacksonUtil.str2Obj(targetId, new TypeReference<List<Long>>() {
			});
		} catch (Exception e1) {
			log.warn("json class cast exception");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id转换异常");
		}
		if (CollectionUtils.isEmpty(studentIds)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		Map<Long, Long> userIdMap = orgStudentDao.getStudentIdUserIdMap(studentIds);
		if (MapUtils.isEmpty(userIdMap)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		// From here studentIds holds user ids, not student ids, because the lesson rows are keyed
		// by user.
		studentIds = new ArrayList<>(userIdMap.values());

		List<Long> courseStudents = orgStudentCourseDao.getStudents(orgId, courseId, 0);
		// retainAll only narrows the list shown in the log line; the call still fails.
		if (!courseStudents.containsAll(studentIds)) {
			studentIds.retainAll(courseStudents);
			log.warn("lesson studeng:{} is not all course student ids:{}", studentIds, courseStudents);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "必须从课程学生中添加课节学生");
		}

		List<OrgClassLesson> classLessons = orgClassLessonDao.getByIds(lessonIds,
		        new String[] { "startTime", "endTime", "id" });
		Map<Long, OrgClassLesson> classLessonMap = CollectionHelper.toIdMap(classLessons);

		Map<Long, List<Long>> lessonStudentIds = orgStudentLessonDao.getLessonStudentList(lessonIds);

		List<OrgStudentLesson> delLessonStudent = orgStudentLessonDao.getLessonStudentListDelStatus(lessonIds);
		Map<String, OrgStudentLesson> lesseonStudentMap = Maps.newHashMap();
		for (OrgStudentLesson orgStudentLesson : delLessonStudent) {
			// The key "userId|lessonId" identifies a soft-deleted row; for example, user 7 on
			// lesson 30 gives "7|30".
			String tempKey = orgStudentLesson.getUserId() + "|" + orgStudentLesson.getLessonId();
			lesseonStudentMap.put(tempKey, orgStudentLesson);
		}
		log.info("check orgStudentLessonDao.getLessonStudentList(lessonIds):{},result={}", lessonIds, lessonStudentIds);
		List<OrgStudentLesson> saveStudentLessons = Lists.newArrayList();
		List<OrgStudentLesson> updateStudentLessons = Lists.newArrayList();

		List<OrgStudentLesson> studentLessons = Lists.newArrayList();// 签课使用
		for (Long lessonId : lessonIds) {
			// 一个课节可能重复添加
			List<Long> tempStudentIds = new ArrayList<>(studentIds);
			// Students already on the lesson are removed from a per-lesson copy, so repeating the
			// call adds no one twice.
			if (lessonStudentIds.containsKey(lessonId)) {
				List<Long> addedStuIds = lessonStudentIds.get(lessonId);
				if (CollectionUtils.isNotEmpty(addedStuIds)) {
					tempStudentIds.removeAll(addedStuIds);
				}
			}

			OrgClassLesson classLesson = classLessonMap.get(lessonId);
			// Each new or revived row stores the lesson's length in minutes as its duration.
			int lessonDuration = DateUtil.getMinuteDiff(classLesson.getStartTime(), classLesson.getEndTime());
			OrgStudentLesson po = null;
			for (Long studentId : tempStudentIds) {
				po = new OrgStudentLesson();
				po.setCreateTime(new Date());
				po.setLessonId(lessonId);
				po.setOrgId(orgId);
				po.setUserId(studentId);
				po.setCourseId(courseId);
				// 设置课时
				po.setLessonDuration(lessonDuration);
				
				String tempKey = studentId + "|" + lessonId;
				// A soft-deleted row is reused with its id and reset delete and start status
				// instead of inserting a second row for the same user and lesson.
				if (lesseonStudentMap.containsKey(tempKey)) {
					OrgStudentLesson tempStudentLesson = lesseonStudentMap.get(tempKey);
					po.setId(tempStudentLesson.getId());
					po.setDelStatus(0);
					po.setStartStatus(0);
					updateStudentLessons.add(po);
				} else {
					saveStudentLessons.add(po);
				}
				studentLessons.add(po);
			}
		}
		
		// 按课节开始时间排序
		Collections.sort(studentLessons, new Comparator<OrgStudentLesson>() {

			@Override
			public int compare(OrgStudentLesson o1, OrgStudentLesson o2) {
				// The rows go to the sign-up service in lesson start order. Collections.sort is
				// stable, so rows of the same lesson keep their order.
				OrgClassLesson lesson1 = classLessonMap.get(o1.getLessonId());
				OrgClassLesson lesson2 = classLessonMap.get(o2.getLessonId());
				return lesson1.getStartTime().compareTo(lesson2.getStartTime());
			}
			
		});
		
		if (!studentLessons.isEmpty()) {
			signupCourseLessonService.saveSignupCourseLessons(orgId, courseId, studentLessons);
		}

		log.info("save students :{} to lessonid:{}", saveStudentLessons, lessonIds);
		// New rows are inserted in one batch, and revived rows are updated one by one with only
		// the listed columns.
		orgStudentLessonDao.saveAll(saveStudentLessons, new String[] { "courseId", "createTime", "lessonId", "orgId",
		        "userId", "lessonType", "lessonDuration", "kexiaoDuration" });
		for (OrgStudentLesson updateStudentLesson : updateStudentLessons)
			orgStudentLessonDao.update(updateStudentLesson, new String[] { "delStatus", "startStatus", "courseId",
			        "lessonType", "lessonDuration", "kexiaoDuration" });

	}

	/**
	 * Removes students from many lessons. The student ids are parsed and checked as in addStudent,
	 * and the call fails if any of these students has a signed, leave or absent record on any of
	 * the lessons. Sign-up lessons are removed first, then the student lesson rows, and the DAO's
	 * result count is returned.
	 */
	private int delStudent(Long orgId, Long courseId, List<Long> lessonIds, String targetId) {
		// 当前只支持班级批量添加和删除
		OrgCourse orgCourse = orgCourseDao.getById(courseId, new String[] {});
		if (orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
		}

		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课程不能删除学生，请下载新版天校");
		}

		List<Long> studentIds = null;
		try {
			studentIds = JacksonUtil.str2Obj(targetId, new TypeReference<List<Long>>() {
			});
		} catch (Exception e1) {
			log.warn("json class cast exception");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id转换异常");
		}
		if (CollectionUtils.isEmpty(studentIds)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		Map<Long, Long> userIdMap = orgStudentDao.getStudentIdUserIdMap(studentIds);
		if (MapUtils.isEmpty(userIdMap)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		studentIds = new ArrayList<>(userIdMap.values());

		List<Long> courseStudents = orgStudentCourseDao.getStudents(orgId, courseId, 0);
		if (!courseStudents.containsAll(studentIds)) {
			log.warn("lesson teacher:{} is not all course teacher ids:{}", studentIds, courseStudents);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "必须从课程学生中删除课节学生");
		}

		List<Integer> statusList = Lists.newArrayList();
		statusList.add(SignStatus.SIGNED.getCode());
		statusList.add(SignStatus.LEAVE.getCode());
		statusList.add(SignStatus.ABSENT.getCode());
		Map<String, Object> countCondition = new HashMap<String, Object>();
		countCondition.put("orgId", orgId);
		countCondition.put("courseId", courseId);
		countCondition.put("lessonId", lessonIds);
		countCondition.put("userId", studentIds);
		countCondition.put("status", statusList);
		countCondition.put("userRole", UserRoleEnum.STUDENT.getCode());
		int count = orgLessonSignDao.countByCondition(countCondition, "userId", false);
		if (count > 0) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "已经签到的学生不能删除");
		}

		if(studentIds.isEmpty() || lessonIds.isEmpty()) {
			log.info("studentIds={},lessonIds={}", studentIds, lessonIds);
		} else {
			signupCourseLessonService.deleteStudentLessons(orgId,  studentIds, lessonIds);
		}
		return orgStudentLessonDao.delStudentFromLesson(orgId, lessonIds, studentIds);

	}

    /**
     * Loads the lessons and keeps the ids that belong to orgId, in the DAO's order. A null orgId
     * keeps none.
     */
    private List<Long> getOrgLessonIds(Long orgId, List<Long> lessonIds) {
        List<Long> orgLessonIds = Lists.newArrayList();
        for (OrgClassLesson lesson : orgClassLessonDao.getByIds(lessonIds)) {
            if (orgId != null && orgId.equals(lesson.getOrgId())) {
                orgLessonIds.add(lesson.getId());
            }
        }
        return orgLessonIds;
    }

    /**
     * Replaces the teacher of each of the org's listed lessons. All existing teacher links on them
     * are deleted and one link per lesson to the new teacher is saved. The teacher joins the
     * course if not already a course teacher, and the conflict rows take the new teacher.
     */
    private void changeTeacher(Long orgId, Long courseId, List<Long> lessonIds, Long teacherId) {
        lessonIds = getOrgLessonIds(orgId, lessonIds);
        if (lessonIds.isEmpty()) {
            return;
        }

        Map<String, Object> delCondition = new HashMap<String, Object>();
        delCondition.put("lessonId", lessonIds);
        // Deleting by lesson id removes every teacher of those lessons, so each ends with exactly
        // the one teacher saved below.
        int result = orgTeacherLessonDao.delByCondition(delCondition);
        log.info("del from org teacher lesson by lessonId:{},result:{}", lessonIds, result);
        // 为每个课次保存老师
        List<OrgTeacherLesson> saveLessonTeachers = Lists.newArrayList();
        OrgTeacherLesson po = null;
        for (Long lessonId : lessonIds) {
            po = new OrgTeacherLesson();
            po.setCreateTime(new Date());
            po.setLessonId(lessonId);
            po.setOrgId(orgId);
            po.setTeacherId(teacherId);
            saveLessonTeachers.add(po);
        }
        log.info("save teachers :{} to lessonId:{}", saveLessonTeachers, lessonIds);
        orgTeacherLessonDao.saveAll(saveLessonTeachers, new String[] { "createTime", "lessonId", "orgId", "teacherId" });
        List<OrgCourseTeacher> courseTeachers = orgCourseTeacherDao.getTeacher(orgId, courseId);
        Set<Long> userIds = Sets.newHashSet();
        for (OrgCourseTeacher courseTeacher : courseTeachers) {
            userIds.add(courseTeacher.getUserId());
        }
        if (!userIds.contains(teacherId)) {
            List<Long> teacherIds = new ArrayList<Long>();
            teacherIds.add(teacherId);
            courseTeacherService.addTeacherToCourse(orgId, courseId, teacherIds);
        }
        List<OrgLessonConflict> conflictList = Lists.newArrayList();
        for (Long lessonId : lessonIds) {
            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lessonId);
            conflict.setTeacherId(teacherId);
            conflictList.add(conflict);
        }
        orgLessonConflictService.updateOrgLessonConflictForTeacherChange(conflictList);
    }

    /**
     * Sets the room on the lessons and links the room to the course when it is not yet one of the
     * course's rooms. Each lesson's conflict row is then updated to the new room.
     */
    private void changeClassroom(Long orgId, Long courseId, List<Long> lessonIds, Long roomId) {
        orgClassLessonDao.updateLessonClassRoom(orgId, lessonIds, roomId);
        List<ClassRoomDto> roomList = classRoomService.listOrgCourseRooms(orgId, courseId);
        List<Long> currentRoomIds = new ArrayList<>();
        for (ClassRoomDto dto : roomList) {
            currentRoomIds.add(dto.getRoomId());
        }
        if (!currentRoomIds.contains(roomId)) {
            List<Long> newRoomIds = new ArrayList<>();
            newRoomIds.add(roomId);
            classRoomService.addClassRoomCourse(orgId, courseId, newRoomIds);
        }
        for (Long lessonId : lessonIds) {
            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lessonId);
            conflict.setRoomId(roomId);
            orgLessonConflictService.updateOrgLessonConflictForRoomOrTimeChange(conflict);
        }
    }

    /**
     * Keeps each lesson's day but moves it to the new clock times: LessonTime combines the day of
     * the current start with the parsed start and end. Lessons of other orgs are skipped. For each
     * lesson the row, its conflict row, the students' durations and the sign-up lesson are
     * updated, and the course is then renumbered.
     */
    private void changeTime(Long orgId, Long courseId, List<Long> lessonIds, String startTimeStr, String endTimeStr) {
        TimeStamp startTime = TimeStamp.parse(startTimeStr);
        TimeStamp endTime = TimeStamp.parse(endTimeStr);
        List<OrgClassLesson> list = orgClassLessonDao.getByIds(lessonIds);
        for (OrgClassLesson lesson : list) {
            if (orgId == null || !orgId.equals(lesson.getOrgId())) {
                continue;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(lesson.getStartTime());
            LessonTime lessonTime = new LessonTime(cal, startTime, endTime);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", lesson.getId());
            map.put("startTime", lessonTime.getStartTime());
            map.put("endTime", lessonTime.getEndTime());
            orgClassLessonDao.update(map, new String[] { "startTime", "endTime" });
            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lesson.getId());
            conflict.setStartTime(lessonTime.getStartTime());
            conflict.setEndTime(lessonTime.getEndTime());
            orgLessonConflictService.updateOrgLessonConflictForRoomOrTimeChange(conflict);
            // The new duration in minutes comes from the merged times, e.g. 14:00 to 15:30 gives
            // 90.
            Integer duration = DateUtil.getMinuteDiff(lessonTime.getStartTime(), lessonTime.getEndTime());
            List<Long> userIds = orgStudentLessonDao.getUserIds(lesson.getId(), orgId);
            orgStudentLessonDao.batchUpdateLessonDuration(userIds, duration, lesson.getId());
            signupCourseLessonService.updateLessonDuration(orgId, lesson);
        }
        resetLessonNumber(orgId, courseId);
    }

    /**
     * Sets the same absolute start and end on every listed lesson of this org, updates their
     * conflict rows, and then renumbers the course.
     */
    private void changeTime(Long orgId, Long courseId, List<Long> lessonIds, Date startTime, Date endTime) {

        List<OrgClassLesson> list = orgClassLessonDao.getByIds(lessonIds);

        for (OrgClassLesson lesson : list) {
            if (orgId == null || !orgId.equals(lesson.getOrgId())) {
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", lesson.getId());
            map.put("startTime", startTime);
            map.put("endTime", endTime);
            orgClassLessonDao.update(map, new String[] { "startTime", "endTime" });

            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lesson.getId());
            conflict.setStartTime(startTime);
            conflict.setEndTime(endTime);
            orgLessonConflictService.updateOrgLessonConflictForRoomOrTimeChange(conflict);
        }

        resetLessonNumber(orgId, courseId);
    }

    /**
     * Creates one unnamed lesson per time range, with room 0, saves them, renumbers the course and
     * adds the given students to each. It returns the new lesson ids in range order.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<Long> addClassLessonsBatchForFastSignIn(Long orgId, Long courseId, List<TimeRange> timeRangeList,
            Collection<Long> studentIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        Long defaultTeacherId = 0L;
        Long defaultRoomId = 0L;
        List<OrgClassLesson> lessons = Lists.newArrayList();
        OrgClassLesson po = null;
        // The numbers 1..n set here are not in the saved column list; resetLessonNumber assigns
        // the kept ones.
        int i = 1;
        for (TimeRange timeRange : timeRangeList) {
            po = new OrgClassLesson();
            po.setStartTime(timeRange.getStartTime());
            po.setEndTime(timeRange.getEndTime());
            po.setCourseId(courseId);
            po.setCreateTime(new Date());
            po.setDelStatus(DataStatus.NORMAL.getValue());
            po.setLayoutId(0L);
            po.setRoomId(defaultRoomId != null ? defaultRoomId : 0L);
            po.setUpdateTime(new Date());
            po.setNumber(i++);
            po.setOrgId(orgId);
            lessons.add(po);
        }
        log.info("save {} lessons into db,params:{}", lessons.size(), "courseId=" + courseId);
        orgClassLessonDao.saveAll(lessons, new String[] { "startTime", "endTime", "courseId", "createTime",
                "delStatus", "layoutId", "roomId", "updateTime", "orgId" });
        resetLessonNumber(orgId, courseId);
        List<Long> newLessonsIds = Lists.newArrayList();
        for (OrgClassLesson classLesson : lessons) {
            newLessonsIds.add(classLesson.getId());
            courseStudentService.addStudentToLesson(orgId, classLesson.getCourseId(), classLesson.getId(), studentIds,
                    true);
            if (defaultTeacherId != null && defaultTeacherId > 0) {
                List<Long> tearcherIds = Lists.newArrayList();
                tearcherIds.add(defaultTeacherId);
                courseTeacherService.addTeacherToLesson(orgId, classLesson.getCourseId(), classLesson.getId(),
                        tearcherIds);
            }
        }
        return newLessonsIds;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchEditLessonsForFastSignIn(FastSignInLessonsEditRequestDto dto) {
        // Applies the set fields of one edit to all listed lessons in the order room, teacher,
        // time, name. A room or teacher id counts only when positive, and time needs both strings
        // to be non-blank.
        List<Long> lessonIds = Lists.newArrayList(dto.getLessonId());
        Long orgId = dto.getOrgId();
        Long courseId = dto.getCourseId();
        Long roomId = dto.getRoomId();
        Long teacherId = dto.getTeacherId();
        String startTimeStr = dto.getStartTime();
        String endTimeStr = dto.getEndTime();
        String lessonName = dto.getLessonName();
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            if (roomId != null && roomId > 0) {
                changeClassroom(orgId, courseId, lessonIds, roomId);
            }
            if (teacherId != null && teacherId > 0) {
                changeTeacher(orgId, courseId, lessonIds, teacherId);
            }
            if (StringUtils.isNotBlank(startTimeStr) && StringUtils.isNotBlank(endTimeStr)) {
                changeTime(orgId, courseId, lessonIds, startTimeStr, endTimeStr);
            }
            if (null != dto.getLessonName()) {
                orgClassLessonDao.updateLessonName(orgId, lessonIds, lessonName);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchEditLessonsForFastSignIn(List<FastSignInLessonEditRequestDto> dtos) {
        log.debug("request is :{}", dtos);
        // Applies the same kind of edits, but each DTO targets one lesson with absolute start and
        // end Dates, and the org comes from the request context.
        Long orgId = TianxiaoMContext.getOrgId().longValue();
        for (FastSignInLessonEditRequestDto dto : dtos) {
            if (dto.getRoomId() != null && dto.getRoomId() > 0) {
                changeClassroom(orgId, dto.getCourseId(), Lists.newArrayList(dto.getLessonId()), dto.getRoomId());
            }
            if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
                changeTeacher(orgId, dto.getCourseId(), Lists.newArrayList(dto.getLessonId()), dto.getTeacherId());
            }
            if (null != dto.getStartTime() && null != dto.getEndTime()) {
                changeTime(orgId, dto.getCourseId(), Lists.newArrayList(dto.getLessonId()), dto.getStartTime(),
                        dto.getEndTime());
            }
            if (null != dto.getLessonName()) {
                orgClassLessonDao.updateLessonName(orgId, Lists.newArrayList(dto.getLessonId()), dto.getLessonName());
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<LessonResponseDto> findLessonBaseInfoByLessonIds(Long orgId, Long courseId, List<Long> lessonIds, Date startTime,
            Date endTime, PageDto pageDto) {
        // Queries one course's lessons with the given ids, window and page, then builds base info
        // rows for them.
        List<OrgClassLesson> lessons = orgClassLessonDao.queryLessons(orgId,
                Lists.newArrayList(courseId), null, lessonIds, startTime, endTime,
                pageDto, true);
        return buildLessonBaseInfoList(orgId, lessons);
    }

    @Override
    @Transactional
    public List<LessonResponseDto> findLessonBaseInfoByEndTime(Long orgId, Long courseId, Date endTime, PageDto pageDto) {
        // Queries one course's lessons by end time with paging, then builds base info rows for
        // them.
        List<OrgClassLesson> lessons = orgClassLessonDao.queryLessonsByEndTime(orgId, Lists.newArrayList(courseId), endTime, pageDto);

        return buildLessonBaseInfoList(orgId, lessons);
    }

    /**
     * 批量获取课程基础信息
     */
    @Override
    @Transactional(readOnly = true)
    public List<LessonResponseDto> buildLessonBaseInfoList(Long orgId, List<OrgClassLesson> lessons) {
        // Builds H5 lesson rows from batch lookups: courses, lesson teachers and names, rooms with
        // a positive id, student counts and both sign counts. The sign status per lesson comes
        // from getCourseLessonSignIn for the courses, keyed by lesson. When present it replaces
        // the time-based course status, which otherwise follows the same rules as
        // buildListLessonResponseDto.
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();

        lessons.forEach(lesson -> {
            courseIds.add(lesson.getCourseId());
            lessonIds.add(lesson.getId());
            if (lesson.getRoomId() != null && lesson.getRoomId() > 0) {
                roomIds.add(lesson.getRoomId());
            }
        });
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, new String[] { "id", "name", "courseType",
                "status" });
        Map<Long, OrgCourse> courseMap = Maps.newHashMap();
        for (OrgCourse course : courseList) {
            courseMap.put(course.getId(), course);
        }
        Map<Long, Long> lessonTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
        Map<Long, String> teacherNameMap = teacherDao.getTeacherRealNameMap(lessonTeacherIdMap.values());
        Map<Long, String> lessonIdTeacherNameMap = new HashMap<>(lessonTeacherIdMap.size());

        // 获取班级签到策略
        List<OrgLessonSign> signList = orgLessonSignDao.getCourseLessonSignIn(orgId, Lists.newArrayList(courseIds));
        // 获取课次学生数
        Map<Long, Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);

        Map<Long, Integer> courseLessonSignInCount = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);

        Map<Long, Integer> courseLessonSignedCount = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);

        log.debug("sign count. signList:{}, SignInCount:{}, SignedCount:{}", signList.size(), courseLessonSignInCount.size(), courseLessonSignedCount.size());

        Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(signList)) {
            lessonSignStatus = CollectorUtil.collectMap(signList,
                    OrgLessonSign::getLessonId,
                    OrgLessonSign::getStatus);
        }

        for ( Long lessonId : lessonTeacherIdMap.keySet() ) {
            lessonIdTeacherNameMap.put(lessonId, teacherNameMap.get(lessonTeacherIdMap.get(lessonId)));
        }

        Map<Long, OrgClassRoom> lessonRoomMap = getOrgClassRoomMap(roomIds);

        List<LessonResponseDto> dtoList = new ArrayList<>();
        LessonResponseDto dto;
        OrgCourse course;
        Long roomId;
        Date now = new Date();

        for (OrgClassLesson lesson : lessons) {
            dto = new H5LessonResponseDto();
            dto.setCourseId(lesson.getCourseId());
            course = courseMap.get(lesson.getCourseId());
            // Each lesson's course is read from courseMap, which is loaded from the same lessons'
            // course ids.
            dto.setCourseName(course.getName());
            dto.setCourseType(course.getCourseType());
            dto.setLessonId(lesson.getId());
            dto.setLessonName(lesson.getName());
            dto.setIndex(lesson.getNumber());
            roomId = lesson.getRoomId();
            Integer signCount = courseLessonSignInCount.get(lesson.getId());
            Integer inClassCount = courseLessonSignedCount.get(lesson.getId());
            Integer studentCount = studentCountMap.get(lesson.getId());

            dto.setTotalSignCount(signCount != null ? signCount : 0);
            dto.setSignCount(inClassCount != null ? inClassCount : 0);
            dto.setStudentCount(studentCount != null ? studentCount : 0);

            CourseSignStatus signStatus = CourseSignStatus.HAS_NOT_STARTED;

            if (now.after(lesson.getEndTime())) {
                signStatus = CourseSignStatus.NO_SIGN;
                dto.setIsOver(1);
            }

            if (now.after(lesson.getStartTime()) && now.before(lesson.getEndTime())) {
                signStatus = CourseSignStatus.SIGNING;
            }

            SignStatus stuSignStatus = SignStatus.getSignStatusByCode(lessonSignStatus.get(lesson.getId()));
            if (stuSignStatus != null) {
                dto.setSignStatusEnum(stuSignStatus);
            } else {
                if (signCount != null && signCount > 0) {
                    signStatus = CourseSignStatus.SIGNED;
                }
                dto.setCourseSignStatusEnum(signStatus);
            }
            // Room fields are set only when the room was loaded, so lessons with room 0 carry no
            // room.
            OrgClassRoom classRoom = lessonRoomMap.get(roomId);
            if (classRoom != null) {
                dto.setRoomId(roomId);
                dto.setRoomName(classRoom.getRoomName());
            }

            // A teacher id of 0 or none leaves the teacher unset, and a missing name becomes an
            // empty string.
            Long teacherId = lessonTeacherIdMap.get(lesson.getId());
            if (teacherId != null && teacherId > 0) {
                dto.setTeacherId(teacherId);
                dto.setTeacherName(teacherNameMap.get(teacherId) == null ? "" : teacherNameMap.get(teacherId));
            }
            dto.setLessonStartTime(lesson.getStartTime());
            dto.setLessonEndTime(lesson.getEndTime());
            dtoList.add(dto);
        }
        return dtoList;
    }

    /**
     * Lists the lessons that clash with a proposed lesson's teacher and, separately, with its
     * room, each page with its own total. Each section gets its own clone of the page settings, so
     * setting one total leaves the other section's page untouched. A section with no teacher, no
     * room or no clash stays unset.
     */
    @Override
    @Transactional(readOnly = true)
    public LessonConflictCheckListDto lessonConflictCheck(Long orgId, LessonConflictCheckDto lessonConflictCheckDto) {
        PageDto pageDto = new PageDto();
        pageDto.setPageNum(lessonConflictCheckDto.getPageNum());
        pageDto.setPageSize(lessonConflictCheckDto.getPageSize());

        LessonConflictCheckListDto lessonConflictCheckListDto = new LessonConflictCheckListDto();
        Long teacherId = lessonConflictCheckDto.getTeacherId();
        Long roomId = lessonConflictCheckDto.getRoomId();
        Date startTime = lessonConflictCheckDto.getStartTimeDate();
        Date endTime = lessonConflictCheckDto.getEndTimeDate();
        Long lessonId = lessonConflictCheckDto.getLessonId();
        if(teacherId != null && teacherId>0){
            List<OrgLessonConflict> teacherConflictList = orgLessonConflictService.checkTeacherConflict(orgId , teacherId , startTime , endTime,lessonId,pageDto);
            if(CollectionUtils.isNotEmpty(teacherConflictList)){
                int num = orgLessonConflictService.queryTeacherConflictNum(orgId , teacherId , startTime , endTime,lessonId);
                try {
                    PageDto tpageDto = (PageDto)BeanUtils.cloneBean(pageDto);
                    tpageDto.setCount(num);
                    lessonConflictCheckListDto.setTeacherConflictPageDto(tpageDto);
                } catch (Exception e) {
                    throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
                }
                lessonConflictCheckListDto.setTeacherConflictData(change(teacherConflictList));
            }
        }

        if(roomId != null && roomId>0){
            List<OrgLessonConflict> roomConflictList = orgLessonConflictService.checkRoomConflict(orgId , roomId , startTime , endTime,lessonId,pageDto);
            if(CollectionUtils.isNotEmpty(roomConflictList)){
                int num = orgLessonConflictService.queryRoomConflictNum(orgId , roomId , startTime , endTime,lessonId);
                try {
                    PageDto rpageDto = (PageDto)BeanUtils.cloneBean(pageDto);
                    rpageDto.setCount(num);
                    lessonConflictCheckListDto.setRoomConflictPageDto(rpageDto);
                } catch (Exception e) {
                    throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
                }
                lessonConflictCheckListDto.setRoomConflictData(change(roomConflictList));
            }
        }
        return lessonConflictCheckListDto;
    }

    @Override
    public void flushConflictData() {
        // Rebuilds conflict rows from the lessons. It loads the conflict data from the lesson
        // table, sorts it by lesson id for the log range, loads the courses in batches of 10000
        // ids, drops rows whose course is not normal, and saves the rest in one call.
        log.info("flushConflictData start load mysql data!!!!!!!!!!!!!!!!!!!!");
        List<OrgLessonConflict> list = orgClassLessonDao.getflushConflictData();
        log.info("flushConflictData load mysql data finished!!!!!!!!!!!!!!!!!!!!");
        Collections.sort(list, new Comparator<OrgLessonConflict>() {
            @Override
            public int compare(OrgLessonConflict o1, OrgLessonConflict o2) {
                if(o1.getLessonId() < o2.getLessonId()){
                    return -1;
                }else if(o1.getLessonId() > o2.getLessonId()){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
        if(CollectionUtils.isNotEmpty(list)){
            log.info("flushConflictData start lessonId :"+list.get(0).getLessonId()+" , end lessonId:"+list.get(list.size()-1).getLessonId());
        }
        if(CollectionUtils.isNotEmpty(list)){
            Set<Long> courseIds = BaseUtils.getPropertiesList(list,"courseId");
            int i=0;
            int index=0;
            List<OrgCourse> courseList = Lists.newArrayList();
            Set<Long> querySet = null;
            // i counts within a batch and index counts overall, so the final partial batch is also
            // queried; for example, 25000 ids query 10000, 10000 and then 5000.
            for(Long cid : courseIds){
                if(i==0){
                    querySet = Sets.newHashSet();
                }
                querySet.add(cid);
                i++;
                index ++;
                if(i == 10000 || index == courseIds.size()){
                    List<OrgCourse> queryCourseList = orgCourseDao.getByIds(querySet);
                    courseList.addAll(queryCourseList);
                    i = 0;
                }
            }
            ConcurrentMap<Long, OrgCourse> courseMap = Maps.newConcurrentMap();
            if(CollectionUtils.isNotEmpty(courseList)){
                for(OrgCourse course : courseList){
                    if(course.getIsDel().intValue() == DataStatus.NORMAL.getValue()){
                        courseMap.putIfAbsent(course.getId(),course);
                    }
                }
                // The references are set to null so the large lists can be collected before the
                // save.
                courseList = null;
                Iterator<OrgLessonConflict> it = list.iterator();
                while(it.hasNext()){
                    OrgLessonConflict conflict = it.next();
                    if(!courseMap.containsKey(conflict.getCourseId())){
                        it.remove();
                    }
                }
                courseMap = null;
                if(CollectionUtils.isNotEmpty(list)){
                    log.info("flushConflictData start insert mysql!!!!!!!!!!!!!!!!!!!!");
                    orgLessonConflictService.saveOrgLessonConflicts(list);
                    log.info("flushConflictData insert mysql finished!!!!!!!!!!!!!!!!!!!!");
                }
            }
        }
        list = null;
    }

    @Override
    @Transactional(readOnly = true)
    public List<LessonResponseDto> findLessonBaseInfoByTimeRange(Long orgId, Date startDate, Date endDate, PageDto pageDto) {
        // Lists lessons in the window, leaving out deleted courses. With a sub-account the list
        // comes from listStaffClassLessons; otherwise the org-wide query runs with the page.
        int number = orgAccountDao.getById(orgId.intValue(), "number").getNumber();
        List<Long> delIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber((long) number, DeleteStatus.DELETED.getValue(), "id"), new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });

        Integer cascadeId = TianxiaoMContext.getTXCascadeId();

        List<OrgClassLesson> lessons = new ArrayList<>();
        if (cascadeId != null && cascadeId > 0) {
            lessons = listStaffClassLessons(orgId, cascadeId, delIds, startDate, endDate, pageDto);

            if (lessons.isEmpty()) {
                return Lists.newArrayList();
            }
        } else {
            lessons = orgClassLessonDao.queryLessons(delIds, orgId, null, startDate, endDate, pageDto, true);
        }
        return buildLessonBaseInfoList(orgId, lessons);
    }
    @Override
    @Transactional(readOnly = true)
	public List<OrgClassLesson> listStaffClassLessons(Long orgId, Integer cascadeId, List<Long> delIds, Date startTime, Date endTime, PageDto pageDto) {
		
		// For staff, merges the lessons of class courses they created with the lessons they teach,
		// drops duplicates and deleted courses, sorts by start time and pages in memory. Other
		// account types use the org-wide query with the page.
		TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId);
        if (txCascadeAccount == null) {
        	throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
        }
		List<OrgClassLesson> lessons = new ArrayList<>();
		
		List<Long> courseIds = null;
		log.info("Param:orgId={},cascadeId={},delIds={}",orgId,cascadeId,delIds);
        if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
        	//校区只走班课课程
        	courseIds= orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);

        	if (CollectionUtils.isNotEmpty(courseIds)) {
        		//过滤掉已经删除的课程
	        	courseIds.removeAll(delIds);
	        	List<OrgClassLesson> masterLessons = orgClassLessonDao.queryLessons(delIds, orgId, courseIds, startTime, endTime, null, true);
	        	lessons.addAll(masterLessons);
        	}
        	
        	//根据子账号获取老师userId
        	Long teacherId = teacherService.getUserIdByCascadeId(orgId, TianxiaoMContext.getTXCascadeId());
        	
        	//查询 OrgTeacherLessons 里面老师的课时信息
        	List<OrgClassLesson> teacherLessons = new ArrayList<>();
        	// Only a positive teacher user id adds taught lessons; staff without one see only
        	// their created courses.
        	if(teacherId!= null && teacherId > 0){
        		teacherLessons = orgClassLessonDao.listTeacherLessons(teacherId, startTime, endTime);
        	}
        	
        	//过滤掉已经存在的课时信息，重新放到lessons里面
        	Set<Long> lessonIds = new HashSet<Long>();
        	for(OrgClassLesson lesson : lessons){
        		lessonIds.add(lesson.getId());
        	}
        	for(OrgClassLesson lesson : teacherLessons){
        		if(!lessonIds.contains(lesson.getId()) && !delIds.contains(lesson.getCourseId())){
        			lessons.add(lesson);
        		}
        	}
        	
        	//排序重新分页
        	Collections.sort(lessons, new Comparator<OrgClassLesson>() {
                @Override
                public int compare(OrgClassLesson o1, OrgClassLesson o2) {
                    return o1.getStartTime().compareTo(o2.getStartTime());
                }
            });
        	// Pages in memory from the merged list; for example, 25 lessons with page 3 of size 10
        	// give rows 20 to 25, and page 4 gives an empty list.
        	if(pageDto != null){
        		// The total set on the page is the merged size before slicing, not the size of the
        		// returned page.
        		pageDto.setCount(lessons.size());
        		int from = Math.min(((pageDto.getPageNum()-1)*pageDto.getPageSize()),lessons.size());
                int to = Math.min((pageDto.getPageNum()*pageDto.getPageSize()),lessons.size());
                lessons = lessons.subList(from,to);
        	}
        } else {
            lessons = orgClassLessonDao.queryLessons(delIds, orgId, null, startTime, endTime, pageDto, true);
        }
        return lessons;
	}
    /**
     * Turns conflict rows into display rows by loading each lesson and its course one at a time,
     * giving the lesson number, the times in epoch milliseconds and the course name.
     */
    private List<LessonConflictInfoDto> change(List<OrgLessonConflict> source){
        List<LessonConflictInfoDto> dest = Lists.newArrayList();
        for(OrgLessonConflict conflict :source){
            LessonConflictInfoDto info = new LessonConflictInfoDto();
            info.setLessonId(conflict.getLessonId());

            OrgClassLesson lesson = orgClassLessonDao.getById(conflict.getLessonId());
            info.setIndex(lesson.getNumber());
            info.setLessonEndTime(lesson.getEndTime().getTime());
            info.setLessonStartTime(lesson.getStartTime().getTime());

            OrgCourse course = orgCourseDao.getById(lesson.getCourseId());
            info.setCourseName(course.getName());

            dest.add(info);
        }
        return dest;
    }

    @Override
    public List<NameAndIdDto> getLessonCalendarQueryDropDownList(Long orgId, DropDownListRequestDto params) {
        // Fills a drop-down for the timetable filter with teachers, rooms or courses found on
        // lessons that match params, narrowed by the search text. Room and course lists start from
        // the lessons of the requested teachers only, so without teachers their id set is empty.
        List<NameAndIdDto> result = Lists.newArrayList();
        if (params.getReqType() == DropdownListType.TEACHER.getType()) {//由老师地址过来的查询，返回老师信息
            List<OrgClassLesson> lessons = orgClassLessonDao.getOrgClassLessonByParams(null, orgId, params.getParams(), null, null);
            if (CollectionUtils.isNotEmpty(lessons)) {
                Set<Long> lessonIds = BaseUtils.getPropertiesList(lessons, "id");
                List<OrgTeacherLesson> lessonTeachers = orgTeacherLessonDao.queryByLessonIds(orgId, lessonIds);
                if (CollectionUtils.isNotEmpty(lessonTeachers)) {
                    Set<Long> teacherIds = BaseUtils.getPropertiesList(lessonTeachers, "teacherId");
                    List<Teacher> teachers = teacherDao.fuzzyQueryByNameAndMobile(orgId, teacherIds, params.getSearch());
                    result = collectTeacherInfo(teachers);
                }
            }
        } else if (params.getReqType() == DropdownListType.ROOM.getType()) {//由教室进来的查询，返回教室信息
            List<OrgClassLesson> lessons = getOrgLessonByParams(orgId, params.getParams());
            Set<Long> roomIds = Sets.newHashSet();
            if (CollectionUtils.isNotEmpty(lessons)) {
                roomIds = BaseUtils.getPropertiesList(lessons, "roomId");
            }
            result = collectRoomInfo(orgId, roomIds, params.getSearch());
        } else if (params.getReqType() == DropdownListType.COURSE.getType()) {//有课程进来的查询，返回课程信息
            List<OrgClassLesson> lessons = getOrgLessonByParams(orgId, params.getParams());
            Set<Long> courseIds = Sets.newHashSet();
            if (CollectionUtils.isNotEmpty(lessons)) {
                courseIds = BaseUtils.getPropertiesList(lessons, "courseId");
            }

            // The course search uses the org number from the PC context, not orgId.
            OrgAccount orgAccount = orgAccountDao.getById(TianxiaoPCContext.getOrgId());
            result = collectCourseInfo(orgAccount.getNumber(), params.getSearch(), courseIds);
        }
        return result;
    }

    private List<OrgClassLesson> getOrgLessonByParams(Long orgId, TimeTableRequestDto params) {
        // Returns lessons of the requested teachers that match params, or an empty list when no
        // teachers are requested or they have no lessons.
        List<OrgClassLesson> lessons = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(params.getTeacherIds())) {
            List<OrgTeacherLesson> teachers = orgTeacherLessonDao.queryTeacherLessons(orgId, params.getTeacherIds(), "lessonId");
            if (CollectionUtils.isNotEmpty(teachers)) {
                Set<Long> lessonIds = BaseUtils.getPropertiesList(teachers, "lessonId");
                lessons = orgClassLessonDao.getOrgClassLessonByParams(null, orgId, params, lessonIds, null);
            }
        }
        return lessons;
    }

    private List<NameAndIdDto> collectTeacherInfo(List<Teacher> teachers) {
        // Maps teachers to id-name pairs, using the teacher's user id as the id.
        List<NameAndIdDto> idAndNames = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(teachers)) {
            idAndNames = (List<NameAndIdDto>) CollectionUtils.collect(teachers, new Transformer() {
                @Override
                public Object transform(Object input) {
                    NameAndIdDto idAndName = new NameAndIdDto();
                    Teacher teacher = (Teacher) input;
                    idAndName.setId(teacher.getUserId());
                    idAndName.setName(teacher.getRealName());
                    return idAndName;
                }
            });
        }
        return idAndNames;
    }

    private List<NameAndIdDto> collectCourseInfo(Integer orgNumber, String query, Collection<Long> courseIds) {
        // Matches courses of the org number by search text among courseIds and maps each to its id
        // and name.
        List<NameAndIdDto> idAndNames = Lists.newArrayList();
        List<OrgCourse> courses = orgCourseDao.fuzzyQuery(orgNumber, query, courseIds, null);
        if (CollectionUtils.isNotEmpty(courses)) {
            idAndNames = (List<NameAndIdDto>) CollectionUtils.collect(courses, new Transformer() {
                @Override
                public Object transform(Object input) {
                    OrgCourse course = (OrgCourse) input;
                    NameAndIdDto idAndName = new NameAndIdDto();
                    idAndName.setId(course.getId());
                    idAndName.setName(course.getName());
                    return idAndName;
                }
            });
        }
        return idAndNames;
    }

    private List<NameAndIdDto> collectRoomInfo(Long orgId, Collection<Long> roomIds, String query) {
        // Matches rooms of the org by name among roomIds and maps each to its id and name.
        List<NameAndIdDto> idAndNames = Lists.newArrayList();
        List<OrgClassRoom> rooms = orgClassRoomDao.getOrgClassRoomByNameAndIds(orgId, roomIds, query);
        if (CollectionUtils.isNotEmpty(rooms)) {
            idAndNames = (List<NameAndIdDto>) CollectionUtils.collect(rooms, new Transformer() {
                @Override
                public Object transform(Object input) {
                    OrgClassRoom room = (OrgClassRoom) input;
                    NameAndIdDto idAndName = new NameAndIdDto();
                    idAndName.setId(room.getId());
                    idAndName.setName(room.getRoomName());
                    return idAndName;
                }
            });
        }
        return idAndNames;
    }

	@Override
	public LessonScheduleInfoDto lessonDetail(Long orgId, Long lessonId) {
		// Builds one schedule row for a single lesson with the same data as
		// queryCourseLessonsByParams, plus recycle-bin room handling, a student status for
		// one-to-one courses and a per-lesson conflict check. Missing, foreign or deleted lessons
		// are all reported as not found.
		OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);

		if (lesson == null || !orgId.equals(lesson.getOrgId())) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课节不存在或已被删除");
		}

		// delStatus 1 is treated as deleted.
		if (lesson.getDelStatus() == 1) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课节不存在或已被删除");
		}
		List<OrgClassLesson> lessons = Lists.newArrayList(lesson);
		List<LessonScheduleInfoDto> data = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(lessons)) {
			ListLessonResponseDto ret = wrap(orgId, lessons);
			List<LessonResponseDto> result = ret.getList();
			LessonScheduleInfoDto item = null;
			if (CollectionUtils.isNotEmpty(result)) {
				Set<Long> roomIds = BaseUtils.getPropertiesList(result, "roomId");
				Map<Long, OrgClassRoom> roomCache = getAndCachedClassRoom(roomIds);
				Date now = new Date();
				Set<Long> courseIds = BaseUtils.getPropertiesList(result, "courseId");
				Map<Long, Integer> cache = getAndCachedFinishedLessonCount(orgId, courseIds);

				List<Long> recycleClassRoomIds = orgClassRoomDao.getRecycleRoomId(orgId, roomIds);
				log.debug("[all class room id]={}", roomIds);
				log.debug("[deleted class room id]={}", recycleClassRoomIds);
				for (LessonResponseDto dto : result) {
					Long courseId = dto.getCourseId();
					item = new LessonScheduleInfoDto();
					item.setEndTime(dto.getLessonEndTime().getTime());
					item.setStartTime(dto.getLessonStartTime().getTime());

					item.setLessonId(dto.getLessonId());
					item.setLessonName(dto.getLessonName());

					// A room in the recycle bin is kept when DateUtil.compare on the lesson start
					// and the current time returns true, and cleared otherwise, as in
					// lessonDetail.
					if (recycleClassRoomIds.contains(dto.getRoomId())) {
						if (DateUtil.compare(lesson.getStartTime(), new Date())) {
							item.setRoomId(dto.getRoomId());
							item.setRoomName(dto.getRoomName());
						} else {
							item.setRoomId(null);
							item.setRoomName(null);
						}
					} else {
						item.setRoomId(dto.getRoomId());
						item.setRoomName(dto.getRoomName());
					}
					item.setStudentCount(dto.getStudentCount());
					item.setTeacherId(dto.getTeacherId());
					item.setTeacherName(dto.getTeacherName());
					item.setCourseId(courseId);
					item.setCourseName(dto.getCourseName());
					item.setTotalStudents(dto.getStudentCount());
					item.setIndex(dto.getIndex());
					item.setCourseType(dto.getCourseType() == null ? 0 : dto.getCourseType());
					// Before the start the lesson is not started, before the end it is ongoing,
					// and otherwise it is finished, so the exact end instant counts as finished.
					item.setLessonStatus(now.before(dto.getLessonStartTime()) ? LessonStatus.UN_START.getStatus() : (now.before(dto.getLessonEndTime()) ? LessonStatus.ONGOING.getStatus() : LessonStatus.FINISHED.getStatus()));
					if (cache.containsKey(courseId)) {
						item.setFinishedLessons(cache.get(courseId));
					}
					long roomId = dto.getRoomId();
					if (roomCache.containsKey(dto.getRoomId())) {
						item.setRoomCapacity(roomCache.containsKey(roomId) ? roomCache.get(roomId).getRoomSize() : 0);
					}
					OrgCourse course = orgCourseDao.getById(courseId);
					if (course.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) { // 仅当一对一课程时
						// For one-to-one courses the student status is YES when the course has no
						// students with status 0, and NO otherwise.
						List<Long> scount = orgStudentCourseDao.getStudents(orgId, courseId, 0);
						item.setStudentStatus(CollectionUtils.isEmpty(scount) ? StudentStatus.YES.getCode() : StudentStatus.NO.getCode());
					}

					wrapConflictInfo(orgId, item);
					data.add(item);
				}

				// Only one lesson goes in, so the first row is the answer.
				return data.get(0);
			}
		}

		return null;
	}

	LessonBaseInfoDto wrap(Long orgId, OrgClassLesson lesson) {
		// Builds a base info DTO for one lesson from its course, room and teacher link, with epoch
		// times, HH:mm strings, weekday, a readable duration and a day label.
		Long lessonId = lesson.getId();
		LessonBaseInfoDto result = new LessonBaseInfoDto();
		Long courseId = lesson.getCourseId();
		Long roomId = lesson.getRoomId();

		OrgTeacherLesson teacherLesson = orgTeacherLessonDao.getByLessonId(orgId, lessonId);

		getAndSetCourseInfo(courseId, result);
		getAndSetRoomInfo(roomId, result);

		result.setEndTime(lesson.getEndTime().getTime());
		result.setEndTimeStr(BaseUtils.getFormatTime(lesson.getEndTime(), "HH:mm"));
		result.setLessonId(lessonId);
		result.setStartTime(lesson.getStartTime().getTime());
		result.setStartTimeStr(BaseUtils.getFormatTime(lesson.getStartTime(), "HH:mm"));

		result.setTeacherId(teacherLesson.getTeacherId());
		result.setTeacherName(teacherLesson.getTeacherName());

		result.setDayOfWeek(DateUtil.getWeekDay(lesson.getStartTime()));
		result.setDuration(calculateDuration(lesson.getStartTime(), lesson.getEndTime()));
		result.setTime(getLessonStartTime(lesson.getStartTime()));

		return result;
	}

	/**
	 * 将Date转换成类似7月1日 星期三的格式
	 */
	String getLessonStartTime(Date date) {
		// Joins the M月d日 date, a space, 星期 and DateUtil's Chinese weekday. The formatter is made
		// per call.
		StringBuffer sb = new StringBuffer();

		SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
		String time = sdf.format(date);

		String weekDay = DateUtil.getChineseWeekDay(date);

		sb.append(time).append(" ").append("星期").append(weekDay);

		return sb.toString();
	}

	/**
	 * 计算时长
	 */
	String calculateDuration(Date startTime, Date endTime) {
		// Whole minutes between the times, truncated. Up to 60 minutes shows minutes; above 60
		// shows hours with one decimal, rounded half down. Examples: 45 → 45分钟, 60 → 60分钟, 90 →
		// 1.5小时, and 63 → 1.05 → 1.0小时.
		long interval = (endTime.getTime() - startTime.getTime()) / (60 * 1000);

		String duration = "";
		if (interval > 60) {
			BigDecimal bg1 = new BigDecimal(interval);
			BigDecimal bg2 = new BigDecimal(60);
			duration = bg1.divide(bg2, 1, RoundingMode.HALF_DOWN).toString() + "小时";
		} else {
			duration = interval + "分钟";
		}

		return duration;
	}

	void getAndSetCourseInfo(Long courseId, LessonBaseInfoDto result) {
		// Leaves the DTO's course fields unset when the course is missing.
		OrgCourse course = orgCourseDao.getById(courseId, new String[] { "id", "name" });
		if (course != null) {
			result.setCourseId(course.getId());
			result.setCourseName(course.getName());
		}
	}

	void getAndSetRoomInfo(Long roomId, LessonBaseInfoDto result) {
		// Leaves the DTO's room fields unset when no room row is found.
		OrgClassRoom room = orgClassRoomDao.getById(roomId, new String[] { "id", "roomName" });
		if (room != null) {
			result.setRoomName(room.getRoomName());
			result.setRoomId(room.getId());
		}
	}

	@Override
	public List<DayScheduleDto> getExportSchedule(Long orgId, TimeTableRequestDto params) {
		// Groups the schedule rows from queryCourseLessonsByParams (no paging) into the week list
		// that starts at params' start time. It then sorts each day's lessons by start and then
		// end and records each day's count.
		List<DayScheduleDto> data = DayScheduleDto.getWeekList(params.getStartTime());

		List<LessonScheduleInfoDto> lessonScheduleList = queryCourseLessonsByParams(orgId, params, null);
		if (CollectionUtils.isNotEmpty(lessonScheduleList)) {
			for (LessonScheduleInfoDto lessonInfo : lessonScheduleList) {
				LessonScheduleDto lessonDto = new LessonScheduleDto();
				lessonDto.setCourseId(lessonInfo.getCourseId());
				lessonDto.setLessonId(lessonInfo.getLessonId());
				lessonDto.setStart(lessonInfo.getStartTime());
				lessonDto.setEnd(lessonInfo.getEndTime());

				lessonDto.setCourseName(lessonInfo.getCourseName(), lessonInfo.getCourseType());
				lessonDto.setTeacherName(lessonInfo.getTeacherName());
				lessonDto.setTimeRange(lessonInfo.getStartTime(), lessonInfo.getEndTime());
				lessonDto.setClassRoom(lessonInfo.getRoomName());
				lessonDto.setStudentCount(lessonInfo.getStudentCount());

				Integer weekDay = DateUtil.getWeekDay(new Date(lessonInfo.getStartTime()));

				// Weekday 0 becomes 7, so weekdays 1..7 map to slots 0..6 with the zero day last;
				// for example, weekday 3 → slot 2 and weekday 0 → slot 6.
				int index = (weekDay == 0) ? 7 : weekDay;
				DayScheduleDto dayScheduleDto = data.get(index - 1);
				dayScheduleDto.getLessons().add(lessonDto);

			}

			for (DayScheduleDto daySchedule : data) {
				List<LessonScheduleDto> lessons = daySchedule.getLessons();
				if (CollectionUtils.isNotEmpty(lessons)) {
					daySchedule.setLessonCount(lessons.size());

					// 排序
					Collections.sort(lessons, new Comparator<LessonScheduleDto>() {

						@Override
						public int compare(LessonScheduleDto o1, LessonScheduleDto o2) {
							int startDiff = new Long(o1.getStart() - o2.getStart()).intValue();

							// Equal starts (a difference of 0) fall back to comparing ends.
							if (startDiff >= 0 && startDiff <= 0) {
								int endDiff = new Long(o1.getEnd() - o2.getEnd()).intValue();
								return endDiff;
							} else {
								return startDiff;
							}

						}
					});
				}
			}

		}

		return data;
	}

	@Override
	public void exportSchedule(HttpServletRequest request, HttpServletResponse response, Long orgId, TimeTableRequestDto params) {
		// Writes the grouped week to an xlsx download with one column per day, named from the
		// first and last day's dates. Any failure becomes a business error.
		List<DayScheduleDto> data = getExportSchedule(orgId, params);
		String fileName = data.get(0).getDate() + "~" + data.get(data.size() - 1).getDate() + "课表.xlsx";

		SXSSFWorkbook workbook = null;
		try {
			workbook = new SXSSFWorkbook(200);
			HashMap cellStyleMap = new HashMap<>();
			List<ExportField> exportFields = Lists.newArrayList();
			for (DayScheduleDto dayScheduleDto : data) {
				exportFields.add(new ExportField(dayScheduleDto.getHeader(), "@", 5500));
			}

			ExcelCourseExportService.createScheduleSheet(workbook, "课表", cellStyleMap, exportFields, data);
			ExcelCourseExportService.exportExcel(request, response, workbook, fileName);

			log.debug("course lesson export success");
		} catch (Exception e) {
			log.error("export catch exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理异常");
		} finally {
			try {
				workbook.close();
			} catch (IOException closeException) {
				log.error("close workbook catch error:", closeException);
			}
		}

	}
}
