/*
 * Spring service that manages an organization's classrooms through five injected DAOs, with no
 * state of its own beyond them. It creates and updates rooms, links rooms to courses with one
 * default room per course, and lists rooms in several shapes. Rooms can be moved into and out of a
 * recycle bin, and recycled rooms can be logically deleted. Most methods that take a room id first
 * load the room and check that its orgId matches the caller's org before changing anything.
 * Lessons that use a room block its deletion or unlinking. saveCourseRooms computes the difference
 * between old and new links and hands the additions to addClassRoomCourse.
 */
package com.ixtavan.tianxiao.sal.room.service.impl;

import com.ixtavan.tianxiao.constant.InClassStatus;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonConflictDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.room.dto.AppClassRoomDto;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.sal.room.dto.RoomCountDto;
import com.ixtavan.tianxiao.sal.room.dto.RoomDto;
import com.ixtavan.tianxiao.sal.room.service.ClassRoomService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClassRoomServiceImpl implements ClassRoomService {
    /**
     * Used for the warnings about skipped room ids and the info and debug traces of course-room
     * changes.
     */
    private static final Logger log = LoggerFactory.getLogger(ClassRoomServiceImpl.class);

    @Resource
    private OrgClassRoomDao orgClassRoomDao;
    @Resource
    private OrgCourseRoomDao orgCourseRoomDao;
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Resource
    private OrgLessonConflictDao orgLessonConflictDao;
    
    @Override
    public ClassRoomDto saveOrUpdateClassRoom(Long orgId, ClassRoomDto params) {
        // The orgId is copied into the dto before validate() runs, so validation and the later
        // conversion both see the caller's org rather than anything the client sent.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        params.setOrgId(orgId);
        params.validate();

        OrgClassRoom classRoom = ClassRoomDto.converPo(params);
        // A positive roomId selects the update path. A null or non-positive id means insert, and
        // the generated id is written back into params so the reload below finds the new row.
        if (params.getRoomId() != null && params.getRoomId() > 0l) {
            OrgClassRoom exist = orgClassRoomDao.getById(params.getRoomId());
            // Ownership check: an id that exists but belongs to another org fails with the same
            // message as an id that does not exist.
            Preconditions.checkArgument(exist != null && orgId.equals(exist.getOrgId()), "教室ID不正确");
            orgClassRoomDao.update(classRoom);
        } else {
            // 若果新增数据进行默认值设置
            if (classRoom.getBranchId() == null) {
                // A new room without a branch is stored with branch 0, so branchId is never null
                // on inserted rows.
                classRoom.setBranchId(0l);
            }
            orgClassRoomDao.save(classRoom);
            params.setRoomId(classRoom.getId());
        }
        
        // The row is read back so the returned dto carries values set on the stored row, such as
        // the timestamps and recycle status, which params did not hold.
        OrgClassRoom temp = orgClassRoomDao.getById(params.getRoomId());
        params.setRecycleStatus(temp.getRecycleStatus());
        params.setBranchId(temp.getBranchId());
        params.setCreateTime(temp.getCreateTime());
        params.setUpdateTime(temp.getUpdateTime());
        List<OrgClassLesson> lessons = orgClassLessonDao.getStartLessons(orgId,params.getRoomId(),new Date());
        // classRecord is a 0/1 flag, not a count: it is 1 when the DAO returns at least one lesson
        // for this room at the current time.
        params.setClassRecord(lessons.size()>0?1:0);
        
        return params;
    }

    @Override
    public void delClassRoom(Long orgId, Long roomId) {
        // Permanent removal path, separate from deleteClassRoom, which only moves the room to the
        // recycle bin.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(roomId != null && roomId > 0, "roomId is illegal");

        OrgClassRoom classRoom = orgClassRoomDao.getById(roomId);
        Preconditions.checkArgument(classRoom != null && orgId.equals(classRoom.getOrgId()), "教室ID不正确");

        // 检查教室是否存在排课记录，有不能删除,存在排课不能删除
        List<OrgClassLesson> lessons = orgClassLessonDao.getStartLessons(orgId, roomId, new Date());
        if (CollectionUtils.isNotEmpty(lessons)) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "有上课记录的教室无法清除");
        }

        // 检测完毕后，清除课程与教室的关联
        orgCourseRoomDao.delCourseRoom(orgId, null, Lists.newArrayList(roomId));
        
        // 课程相关.教师相关数据，逻辑删除不用清除
        orgClassRoomDao.delLogicallyById(roomId);
    }

    @Override
    public List<ClassRoomDto> listOrgClassRooms(Long orgId, Long branchId, Long courseId, PageDto page) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        // The page is applied by the DAO before the course filter below. A page can therefore
        // return fewer rooms than its size when some are already linked to the course.
        List<OrgClassRoom> classRooms = orgClassRoomDao.getClassRoom(orgId, null, branchId, false, DeleteStatus.NORMAL.getValue(), page);

        if (CollectionUtils.isNotEmpty(classRooms)) {
            List<ClassRoomDto> result = Lists.newArrayList();
            Set<Long> courseRoomIds = Sets.newHashSet();

            // 针对课程ID查询时，过滤掉课程已关联的RoomID
            if (courseId != null && courseId > 0l) {
                courseRoomIds.addAll(orgCourseRoomDao.getCourseRoomIds(orgId, courseId));
            }
            for (OrgClassRoom classRoom : classRooms) {
                if (courseRoomIds.contains(classRoom.getId())) {
                    continue;
                }
                ClassRoomDto roomDto = ClassRoomDto.covert2Dto(classRoom);
                result.add(roomDto);
            }
            return result;
        }
        return Collections.emptyList();
    }

    @Override
    public List<AppClassRoomDto> listOrgClassRoomsWithCourse(String key,Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        // The key is passed to the DAO as the name filter. The page argument is null, so all
        // matching normal rooms are returned.
        List<OrgClassRoom> classRooms = orgClassRoomDao.getClassRoom(orgId, key, null, false, DeleteStatus.NORMAL.getValue(), null);

        if (CollectionUtils.isNotEmpty(classRooms)) {
            List<AppClassRoomDto> result = Lists.newArrayList();
            Set<Long> courseRoomIds = Sets.newHashSet();

            // 针对课程ID查询时，标记课程已关联的教室
            if (courseId != null && courseId > 0l) {
            	courseRoomIds.addAll(orgCourseRoomDao.getCourseRoomIds(orgId, courseId));
            }
            for (OrgClassRoom classRoom : classRooms) {
            	AppClassRoomDto dto = new AppClassRoomDto();
            	if(courseRoomIds.contains(classRoom.getId())){
            		dto.setChosen(InClassStatus.YES.isCode());
            	}
            	// The initial is derived from the room name for alphabetical grouping on the
            	// client.
            	dto.setInitial(HanZiPinYinUtils.getInitialStr(classRoom.getRoomName()));
            	dto.setRoomId(classRoom.getId());
            	dto.setRoomName(classRoom.getRoomName());
            	dto.setRoomSize(classRoom.getRoomSize());
            	
                result.add(dto);
            }
            return result;
        }
        return Collections.emptyList();
    }

    @Override
    public void addClassRoomCourse(Long orgId, Long courseId, Collection<Long> roomIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        // An empty or null collection is a no-op with a warning, not an error.
        if (CollectionUtils.isEmpty(roomIds)) {
            log.warn("room ids is empty.");
            return;
        }
        log.info("add roomids:{} into course :{},orgId:{}", roomIds, courseId, orgId);

        // roomIds must be a mutable collection, because ids already linked to the course are
        // removed from it in place. The caller sees that change. saveCourseRooms relies on it
        // working on its own list.
        List<OrgCourseRoom> courseRooms = orgCourseRoomDao.getCourseRoomList(orgId, courseId);
        boolean hasDefault = false;
        if (CollectionUtils.isNotEmpty(courseRooms)) {
            for (OrgCourseRoom courseRoom : courseRooms) {
                // 若课程已存在信息，删除查询出来的id
                roomIds.remove(courseRoom.getRoomId());
                // Collects whether any existing link is already the default. For example, existing
                // links for rooms 5 (default) and 6 with a request of {6,7,8} leave roomIds as
                // {7,8}, and this flag ends true.
                hasDefault |= courseRoom.isDefault();
            }
        }
        // 如果不存在默认教室，第一个新增的教室设为默认教室
        hasDefault = !hasDefault;

        if (CollectionUtils.isNotEmpty(roomIds)) {
            List<OrgCourseRoom> saveCourseRooms = Lists.newArrayList();
            // Only orgId, id and delStatus are loaded; they are all the checks below need.
            List<OrgClassRoom> classRooms = orgClassRoomDao.getByIds(roomIds, "orgId", "id", "delStatus");
            OrgCourseRoom courseRoom = null;
            for (OrgClassRoom room : classRooms) {
                // Rooms from another org or with delStatus set are skipped. A skipped room does
                // not use up the default flag, so the first accepted room still becomes the
                // default.
                if (!orgId.equals(room.getOrgId()) || room.isDelStatus()) {// 机构不一致或者已刪除,不能添加
                    log.warn("room id :{} is not in current orgId:{}", room.getId(), room.getOrgId());
                    continue;
                }
                courseRoom = new OrgCourseRoom();
                courseRoom.setCourseId(courseId);
                courseRoom.setIsDefault(hasDefault);
                courseRoom.setOrgId(orgId);
                courseRoom.setRoomId(room.getId());
                // Cleared after the first accepted room so at most one new link is marked default.
                // In the example above, 7 and 8 are both saved as non-default because room 5
                // already is.
                hasDefault = false;
                saveCourseRooms.add(courseRoom);
            }
            log.debug("save course room :{}", saveCourseRooms);
            // Only these four columns are written for each new link.
            orgCourseRoomDao.saveAll(saveCourseRooms, "courseId", "isDefault", "orgId", "roomId");
        }

    }

    @Override
    public void delClassRoomFromCourse(Long orgId, Long courseId, Collection<Long> roomIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        if (CollectionUtils.isEmpty(roomIds)) {
            log.warn("room ids is empty.");
            return;
        }
        // Unlinking happens first. Then the lessons of this course in the removed rooms that
        // queryLessons returns for the current time lose their room, so they no longer point at a
        // room the course no longer uses.
        orgCourseRoomDao.delCourseRoom(orgId, courseId, roomIds);
        Set<Long> lessonIds = BaseUtils.getPropertiesList(orgClassLessonDao.queryLessons(orgId, Collections.singleton(courseId), roomIds, null,
                new Date(), null, null, null, "id"), "id");
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            // Passing null as the room clears the room on the matched lessons. The returned int is
            // only logged.
            int result = orgClassLessonDao.updateLessonClassRoom(orgId, lessonIds, null);
            log.info("delete class room from lessonIds:{},result:{}", lessonIds, result);
        }
    }

    @Override
    public List<ClassRoomDto> listOrgCourseRooms(Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");

        List<OrgCourseRoom> courseRooms = orgCourseRoomDao.getCourseRoomList(orgId, courseId);
        if (CollectionUtils.isEmpty(courseRooms)) {
            return Collections.emptyList();
        }
        Set<Long> roomIds = Sets.newHashSet();
        // If several links are marked default, the last one in the list wins.
        Long defaultRoomId = null;
        for (OrgCourseRoom courseRoom : courseRooms) {
            roomIds.add(courseRoom.getRoomId());
            if (courseRoom.isDefault()) {
                defaultRoomId = courseRoom.getRoomId();
            }
        }
        // All linked rooms are loaded, including recycled ones. Those are filtered out below,
        // after the default flag is applied.
        List<OrgClassRoom> classRooms = orgClassRoomDao.getByIds(roomIds);

        if (CollectionUtils.isNotEmpty(classRooms)) {
            List<ClassRoomDto> result = Lists.newArrayList();
            for (OrgClassRoom classRoom : classRooms) {
                ClassRoomDto dto = ClassRoomDto.covert2Dto(classRoom);
                if (classRoom.getId().equals(defaultRoomId)) {
                    dto.setIsDefault(1);
                }
                // Only rooms whose recycle status equals NORMAL are returned, so a default room in
                // the recycle bin silently drops out of the list.
                if(classRoom.getRecycleStatus()==DeleteStatus.NORMAL.getValue())//不是删除状态才返回
                	result.add(dto);
            }
            return result;
        }

        return Collections.emptyList();
    }

    @Override
    public void courseRoomSeting(Long orgId, Long courseId, Long roomId, boolean enable) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        Preconditions.checkArgument(roomId != null && roomId > 0, "roomId is illegal");

        log.info("set orgId:{} course:{} default room:{} : {}", orgId, courseId, roomId, enable);

        // The DAO both marks and clears the default: enable=false unsets this room as the course
        // default.
        orgCourseRoomDao.courseDefaultRoomSet(orgId, courseId, roomId, enable);
    }

    @Override
    public ClassRoomDto info(Long orgId, Long roomId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(roomId != null && roomId > 0, "roomId is illegal");

        OrgClassRoom classRoom = orgClassRoomDao.getById(roomId);
        Preconditions.checkArgument(classRoom != null && classRoom.getOrgId().equals(orgId), "教室ID不正确");

        ClassRoomDto dto = ClassRoomDto.covert2Dto(classRoom);
        // Same 0/1 lesson flag as saveOrUpdateClassRoom, so detail views and save responses agree.
        List<OrgClassLesson> lessons = orgClassLessonDao.getStartLessons(orgId, dto.getRoomId(), new Date());
        log.debug("[class record size ]={}", lessons.size());
        dto.setClassRecord(lessons.size() > 0 ? 1 : 0);
        return dto;
    }

    /**
     * Runs in one transaction rolled back on any exception, so the deletions here and the inserts
     * done by addClassRoomCourse succeed or fail together.
     */
    @Transactional(rollbackFor = Exception.class)
	@Override
	public void saveCourseRooms(Long orgId, Long courseId, Collection<Long> roomIds) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        // A null target means "no rooms": every existing link becomes a deletion candidate.
        if(roomIds == null) {
        	roomIds = Lists.newArrayList();
        }
        List<Long> existRooms = orgCourseRoomDao.getCourseRoomIds(orgId, courseId);
        List<Long> tempRooms = Lists.newArrayList(existRooms);
        List<Long> toDelRooms = Lists.newArrayList();
        // 老数据中去掉目标教室后，剩下的就是需要删除的教室
        if(CollectionUtils.isNotEmpty(roomIds)){
        	// Example: existing links {1,2,3} and target {2,4} leave tempRooms {1,3}, the links to
        	// delete.
        	tempRooms.removeAll(roomIds);
        }
        toDelRooms.addAll(tempRooms);
        Map<Long, OrgClassLesson> mapClassLesson = orgClassLessonDao.getClassLessonMap(orgId, courseId, 0, "roomId");
		// Rooms referenced by this course's lessons in the map count as in use.
		Set<Long> usedRooms = BaseUtils.getPropertiesList(Lists.newArrayList(mapClassLesson.values()), "roomId");
		
		// The check covers all deletion candidates before anything is deleted. One used room, say
		// room 1 above, rejects the whole request and leaves every link intact.
		for(Long roomId : toDelRooms) {
			if(usedRooms.contains(roomId)) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "已经排课的教室无法删除");
			}
		}
        
        if(CollectionUtils.isNotEmpty(toDelRooms)) {
        	orgCourseRoomDao.delCourseRoom(orgId, courseId, toDelRooms);
        }
        // 去掉老教室
        roomIds.removeAll(existRooms);
        if(CollectionUtils.isNotEmpty(roomIds)) {
        	addClassRoomCourse(orgId, courseId, roomIds);
        }
	}

	@Override
	public List<OrgClassRoom> fuzzyQuery(Long orgId, String roomName) {
		// No orgId check is done here. A null id list means only the name filters the org's rooms.
		List<OrgClassRoom> rooms = orgClassRoomDao.getOrgClassRoomByNameAndIds(orgId, null, roomName);
		return rooms;
	}

	@Override
	public List<RoomDto> listPcOrgClassRooms(Long orgId, String key, Long courseId, PageDto pageDto) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "机构id非法");
		Set<Long> orgCourseRoomIds = Sets.newHashSet();
		// Without a positive courseId the id set stays empty and is still passed to the DAO.
		if(courseId != null && courseId>0L) {
			List<OrgCourseRoom> orgCourseRooms = orgCourseRoomDao.getCourseRoomList(orgId, courseId);
			orgCourseRoomIds = BaseUtils.getPropertiesList(orgCourseRooms, "roomId");
		}
		List<OrgClassRoom> orgClassRooms = orgClassRoomDao.queryListByParam(orgId, key, orgCourseRoomIds, pageDto);
		List<RoomDto> roomDtos = Lists.newArrayList();
		for(OrgClassRoom orgClassRoom : orgClassRooms) {
			RoomDto roomDto = RoomDto.convertToDto(orgClassRoom);
			roomDtos.add(roomDto);
		}
		// 按照汉字字母顺序排序
		Collections.sort(roomDtos, new Comparator() {   
			@Override
			public int compare(Object object1, Object object2) {  
				RoomDto info1 = (RoomDto) object1; 
				RoomDto info2 = (RoomDto) object2; 
				// A Chinese-locale Collator orders names by their Chinese collation rather than by
				// UTF-16 code units. A new instance is obtained for each comparison.
				return Collator.getInstance(Locale.CHINESE).compare(info1.getName(), info2.getName());
			}   
		 }); 
		return roomDtos;
	}

	@Override
	public List<RoomDto> selectClassRoom(Long orgId, List<Long> teacherIds, List<Long> courseIds, Integer type) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "机构id非法");
		// Both id lists stay empty when their condition is not met. How queryByParams treats empty
		// lists decides whether they act as filters.
		List<Long> teacherLessonIds = Lists.newArrayList();
		if(CollectionUtils.isNotEmpty(teacherIds)) {
			// 老师选择条件时，查有当前老师的所有班级
			List<OrgTeacherLesson> orgTeacherLessons = orgTeacherLessonDao.queryTeacherLessons(orgId, teacherIds);
			Set<Long> lessonIds = BaseUtils.getPropertiesList(orgTeacherLessons, "lessonId");
			teacherLessonIds.addAll(lessonIds);
		}
		List<Long> confictLessonIds = Lists.newArrayList();
		// 老师冲突
		if(type != null && type == 1) {
			List<OrgLessonConflict> confictLessons = orgLessonConflictDao.queryConfilctByTeacherIds(orgId, teacherIds);
			Set<Long> conflictSet = BaseUtils.getPropertiesList(confictLessons, "lessonId");
			confictLessonIds.addAll(conflictSet);
		}
		List<OrgClassLesson> orgClassLesson = orgClassLessonDao.queryByParams(orgId, teacherLessonIds, confictLessonIds, courseIds);
		// Only distinct room ids of the matched lessons are kept. The DAO then maps them to names,
		// and the result is built from that map.
		Set<Long> roomIds = BaseUtils.getPropertiesList(orgClassLesson, "roomId");
		Map<Long, String> names = orgClassRoomDao.getRoomName(orgId, roomIds);
		return RoomDto.convertToDto(names);
	}
	
	 @Override
    public void deleteClassRoom(Long orgId,Long roomId) {
        Preconditions.checkArgument(orgId != null && orgId >0, "orgId is illegal");
        Preconditions.checkArgument(roomId != null && roomId >0, "roomId is illegal");
        OrgClassRoom classRoom = orgClassRoomDao.getById(roomId);
        Preconditions.checkArgument(classRoom != null && orgId.equals(classRoom.getOrgId()), "教室ID不正确");
        // Reversible: reuseClassRoom calls removeFromRecycleBin with the same ownership check.
        // delClassRoom is the path that logically deletes.
        orgClassRoomDao.moveToRecycleBin(roomId);
    }

    @Override
    public void reuseClassRoom(Long orgId, Long roomId) {
        Preconditions.checkArgument(orgId != null && orgId >0, "orgId is illegal");
        Preconditions.checkArgument(roomId != null && roomId >0, "roomId is illegal");
        OrgClassRoom classRoom = orgClassRoomDao.getById(roomId);
        Preconditions.checkArgument(classRoom != null && orgId.equals(classRoom.getOrgId()), "教室ID不正确");
        orgClassRoomDao.removeFromRecycleBin(roomId);
    }

	@Override
	public RoomCountDto getClassRecordCount(Long orgId, Long branchId) {
		// Loads the rooms whose recycle status is DELETED, meaning the ones in the recycle bin for
		// this org and branch.
		List<OrgClassRoom> classRooms = orgClassRoomDao.getOrgClassRoomsList(orgId, branchId, DeleteStatus.DELETED.getValue(), null, null, null);
		log.debug("[org_id]={},[classroom size]={}", orgId , classRooms.size());
		List<Long> roomIds = getAllRoomId(classRooms);
		// Returns zero counts early so the lesson-count query is never called with an empty id
		// list.
		if(roomIds.size() == 0) {
			RoomCountDto dto = new RoomCountDto();
			dto.setAllDeletedCount(0);
	        dto.setClassRecordCount(0);
	        return dto;
		}
		Map<Long, Integer> map = orgClassLessonDao.getRoomClassRecordCount(orgId, roomIds);
		
		int count = 0;
		// Counts rooms with at least one lesson; rooms missing from the map count as none. For
		// example, three recycled rooms with counts {a:2, b:0} give allDeletedCount 3 and
		// classRecordCount 1.
		for(Integer i : map.values()) {
			if(i > 0) {
				count++;
			}
		}
		
		RoomCountDto dto = new RoomCountDto();
		dto.setAllDeletedCount(classRooms.size());
        dto.setClassRecordCount(count);
        return dto;
	}
	
	/**
	 * Returns a new mutable list in the rooms' order, empty for null or empty input.
	 * clearAllClassRoom removes entries from it.
	 */
	private List<Long> getAllRoomId(List<OrgClassRoom> classRooms) {
		List<Long> roomIds = Lists.newArrayList();
		
		if(CollectionUtils.isEmpty(classRooms)) {
			return roomIds;
		}
		
		for(OrgClassRoom room : classRooms) {
			roomIds.add(room.getId());
		}
		
		return roomIds;
	}

	/**
	 * The unlinking and the per-room logical deletes run in one transaction, rolled back together
	 * on any exception.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void clearAllClassRoom(Long orgId, Long branchId) {
		// Same recycle-bin selection as getClassRecordCount, so its classRecordCount tells how
		// many rooms this call will keep.
		List<OrgClassRoom> classRooms = orgClassRoomDao.getOrgClassRoomsList(orgId, branchId, DeleteStatus.DELETED.getValue(), null, null, null);
		if(CollectionUtils.isEmpty(classRooms)) {
			return;
		}
		List<Long> roomIds = getAllRoomId(classRooms);
		Map<Long, Integer> map = orgClassLessonDao.getRoomClassRecordCount(orgId, roomIds);
		
		// 有上课记录的教室保留
		Iterator<Long> it = roomIds.iterator();
		while(it.hasNext()) {
			Long roomId = it.next();
			Integer lessonNum = map.get(roomId);
			if(lessonNum != null && lessonNum > 0) {
				it.remove();
			}
		}
		// 再删除k_org_course_room中的数据
		orgCourseRoomDao.delCourseRoom(orgId, null, Lists.newArrayList(roomIds));
		for(Long roomId: roomIds){
			orgClassRoomDao.delLogicallyById(roomId);
		}
	}

	/**
	 * 根据课程得到关联的 已经逻辑删除的教室Id
	 * @param orgId
	 * @param courseId
	 * @return
	 */
	@Override
	public List<Long> getRecycleRoomIdsByCourseId(Long orgId, Long courseId) {
		// Collects every room linked to the course. The DAO then narrows them to those in the
		// recycle bin.
		List<OrgCourseRoom> courseRooms = orgCourseRoomDao.getCourseRoomList(orgId,courseId);
		// The raw EMPTY_LIST is immutable, so callers must not add to the result in this case.
		if(CollectionUtils.isEmpty(courseRooms)) {return Collections.EMPTY_LIST;}
		Set<Long> roomIds = Sets.newHashSet();
        for (OrgCourseRoom courseRoom : courseRooms) {
            roomIds.add(courseRoom.getRoomId());
        }
        List<Long> recycleClassRoomIds = orgClassRoomDao.getRecycleRoomId(orgId,roomIds);
        if(CollectionUtils.isEmpty(recycleClassRoomIds)){return Collections.EMPTY_LIST;}
		return recycleClassRoomIds;
	}
}
