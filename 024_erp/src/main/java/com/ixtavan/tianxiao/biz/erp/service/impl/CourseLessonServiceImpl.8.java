package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.response.LessonConflictCheckListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonConflictInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.NameAndIdDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dto.DropDownListRequestDto;
import com.ixtavan.tianxiao.dal.org.dto.TimeTableRequestDto;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.DropdownListType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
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
    private OrgCourseDao orgCourseDao;
    @Resource
    private TeacherDao teacherDao;
    @Resource
    private OrgClassRoomDao orgClassRoomDao;
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private OrgAccountDao orgAccountDao;

    @Resource
    private OrgLessonConflictService orgLessonConflictService;

    @Autowired
    private OrgTeacherService teacherService;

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
        // The teacher check runs only for a positive teacher id, and the page data is filled only
        // when at least one conflict is found.
        if(teacherId != null && teacherId>0){
            List<OrgLessonConflict> teacherConflictList = orgLessonConflictService.checkTeacherConflict(orgId , teacherId , startTime , endTime,lessonId,pageDto);
            if(CollectionUtils.isNotEmpty(teacherConflictList)){
                int num = orgLessonConflictService.queryTeacherConflictNum(orgId , teacherId , startTime , endTime,lessonId);
                try {
                    // Teacher and room results each get their own clone of the shared request
                    // page, so each one carries its own total count. A clone failure is reported
                    // as SYSTEM_ERROR.
                    PageDto tpageDto = (PageDto)BeanUtils.cloneBean(pageDto);
                    tpageDto.setCount(num);
                    lessonConflictCheckListDto.setTeacherConflictPageDto(tpageDto);
                } catch (Exception e) {
                    throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
                }
                lessonConflictCheckListDto.setTeacherConflictData(change(teacherConflictList));
            }
        }

        // The room check follows the same rule as the teacher check. If neither id is given, the
        // result stays empty.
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
        log.info("flushConflictData start load mysql data!!!!!!!!!!!!!!!!!!!!");
        List<OrgLessonConflict> list = orgClassLessonDao.getflushConflictData();
        log.info("flushConflictData load mysql data finished!!!!!!!!!!!!!!!!!!!!");
        // Sorting by lessonId makes the log line below show the lowest and highest lesson id.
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
            for(Long cid : courseIds){
                // A new set starts after each flush, so a batch sent to getByIds is never changed
                // afterwards.
                if(i==0){
                    querySet = Sets.newHashSet();
                }
                querySet.add(cid);
                i++;
                index ++;
                // Course ids are fetched in batches of at most 10000. The index == size test
                // flushes the last partial batch. For example, 25000 ids give queries of 10000,
                // 10000 and 5000.
                if(i == 10000 || index == courseIds.size()){
                    List<OrgCourse> queryCourseList = orgCourseDao.getByIds(querySet);
                    courseList.addAll(queryCourseList);
                    i = 0;
                }
            }
            ConcurrentMap<Long, OrgCourse> courseMap = Maps.newConcurrentMap();
            // If no course is found, nothing is saved at all.
            if(CollectionUtils.isNotEmpty(courseList)){
                for(OrgCourse course : courseList){
                    if(course.getIsDel().intValue() == DataStatus.NORMAL.getValue()){
                        courseMap.putIfAbsent(course.getId(),course);
                    }
                }
                // Clears references to the large intermediate collections before the insert runs.
                courseList = null;
                Iterator<OrgLessonConflict> it = list.iterator();
                while(it.hasNext()){
                    OrgLessonConflict conflict = it.next();
                    // Drops every conflict whose course was not returned or is not in NORMAL
                    // status. Only the remaining rows are saved.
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
        // orgId is narrowed to int for this lookup. The org number selects the courses in DELETED
        // status.
        int number = orgAccountDao.getById(orgId.intValue(), "number").getNumber();
        // Lists.transform returns a lazy view, so apply runs again on every access. This includes
        // each contains call made on delIds later.
        List<Long> delIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber((long) number, DeleteStatus.DELETED.getValue(), "id"), new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });

        Integer cascadeId = TianxiaoMContext.getTXCascadeId();

        List<OrgClassLesson> lessons = new ArrayList<>();
        // A positive cascade id switches to the sub-account path. An empty result there returns at
        // once, without building the lesson info list.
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
		
		TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId);
        // An unknown cascade id is a business error, not an empty result.
        if (txCascadeAccount == null) {
        	throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
        }
		List<OrgClassLesson> lessons = new ArrayList<>();
		
		List<Long> courseIds = null;
		log.info("Param:orgId={},cascadeId={},delIds={}",orgId,cascadeId,delIds);
        // Only STAFF sub-accounts get the merged campus and teacher view. Any other account type
        // falls back to the plain org-wide query, with paging done by the DAO.
        if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
        	//校区只走班课课程
        	courseIds= orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);

        	if (CollectionUtils.isNotEmpty(courseIds)) {
        		//过滤掉已经删除的课程
	        	courseIds.removeAll(delIds);
	        	// pageDto is passed as null so that every matching lesson is loaded. Paging is
	        	// applied only after the merge.
	        	List<OrgClassLesson> masterLessons = orgClassLessonDao.queryLessons(delIds, orgId, courseIds, startTime, endTime, null, true);
	        	lessons.addAll(masterLessons);
        	}
        	
        	//根据子账号获取老师userId
        	Long teacherId = teacherService.getUserIdByCascadeId(orgId, TianxiaoMContext.getTXCascadeId());
        	
        	//查询 OrgTeacherLessons 里面老师的课时信息
        	List<OrgClassLesson> teacherLessons = new ArrayList<>();
        	if(teacherId!= null && teacherId > 0){
        		teacherLessons = orgClassLessonDao.listTeacherLessons(teacherId, startTime, endTime);
        	}
        	
        	//过滤掉已经存在的课时信息，重新放到lessons里面
        	Set<Long> lessonIds = new HashSet<Long>();
        	for(OrgClassLesson lesson : lessons){
        		lessonIds.add(lesson.getId());
        	}
        	for(OrgClassLesson lesson : teacherLessons){
        		// A lesson already taken from the campus courses is skipped, so each lesson id
        		// appears once. Teacher lessons on deleted courses are skipped too.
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
        	// Campus lessons come from two unpaged queries and are merged here, so sorting by
        	// start time and paging happen in memory. For example, with 45 lessons, pageNum 3 and
        	// pageSize 20: from = min(40, 45) = 40 and to = min(60, 45) = 45, giving 5 lessons. A
        	// page past the end gives from == to and an empty list. Count is set to the full
        	// merged size before slicing.
        	if(pageDto != null){
        		pageDto.setCount(lessons.size());
        		int from = Math.min(((pageDto.getPageNum()-1)*pageDto.getPageSize()),lessons.size());
                int to = Math.min((pageDto.getPageNum()*pageDto.getPageSize()),lessons.size());
                // subList returns a view backed by the merged list, not a copy.
                lessons = lessons.subList(from,to);
        	}
        } else {
            lessons = orgClassLessonDao.queryLessons(delIds, orgId, null, startTime, endTime, pageDto, true);
        }
        return lessons;
	}
    /**
     * Runs one lesson lookup and one course lookup per conflict. Start and end times are returned
     * as epoch milliseconds.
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
        List<NameAndIdDto> result = Lists.newArrayList();
        // Only the TEACHER, ROOM and COURSE request types are handled. Any other type returns an
        // empty list.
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
            // Lessons here are found only through the given teacher ids. With none given, the room
            // ids stay empty, but collectRoomInfo is still called with that empty set.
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

            // The org number comes from the org in the PC request context, not from the orgId
            // argument.
            OrgAccount orgAccount = orgAccountDao.getById(TianxiaoPCContext.getOrgId());
            result = collectCourseInfo(orgAccount.getNumber(), params.getSearch(), courseIds);
        }
        return result;
    }

    /**
     * Returns an empty list unless teacher ids are given and at least one of them has lessons.
     */
    private List<OrgClassLesson> getOrgLessonByParams(Long orgId, TimeTableRequestDto params) {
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
        List<NameAndIdDto> idAndNames = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(teachers)) {
            // CollectionUtils.collect returns a new ArrayList, so the cast to List holds. Each id
            // is the teacher's userId.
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
        List<NameAndIdDto> idAndNames = Lists.newArrayList();
        // Matching is done by org number, the search text and the course ids taken from the
        // lessons.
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

}
