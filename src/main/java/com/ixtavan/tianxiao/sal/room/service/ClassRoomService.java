package com.ixtavan.tianxiao.sal.room.service;

import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.sal.room.dto.AppClassRoomDto;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.sal.room.dto.RoomCountDto;
import com.ixtavan.tianxiao.sal.room.dto.RoomDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

/**
 * Every operation is scoped by orgId. There are two room-removal paths: delClassRoom, and
 * deleteClassRoom, whose doc says it moves the room into the recycle bin. reuseClassRoom,
 * getClassRecordCount and clearAllClassRoom act on that bin, and clearAllClassRoom also drops
 * course links for a whole campus. selectClassRoom takes the room type ids to leave out and a
 * plain page size, not a PageDto.
 */
public interface ClassRoomService {

    /**
     * 分页查询教室
     *
     * @param orgId       机构Id
     * @param branchId    分校Id
     * @param courseId    课程Id
     */
    List<ClassRoomDto> listOrgClassRooms(Long orgId, Long branchId, Long courseId, PageDto pageDto);

    /**
     * 查询教室
     *
     * @param keyword       关键字
     * @param orgId         机构Id
     * @param courseId      课程Id
     */
    List<AppClassRoomDto> listOrgClassRoomsWithCourse(String keyword, Long orgId, Long courseId);

    /**
     * 将教室添加到课程
     * @param orgId 机构Id
     * @param courseId 课程Id
     * @param roomIds 教室Ids
     */
    void addClassRoomCourse(Long orgId, Long courseId, Collection<Long> roomIds);
   
    /**
     * 从课程移除教室
     *
     * @param orgId         机构Id
     * @param courseId      课程Id
     * @param roomIds       教室Ids
     */
    void delClassRoomFromCourse(Long orgId, Long courseId, Collection<Long> roomIds);

    /**
     * 查询课程教室
     *
     * @param orgId         机构Id
     * @param courseId      课程Id
     */
    List<ClassRoomDto> listOrgCourseRooms(Long orgId, Long courseId);

    /**
     * 课程班教室设置
     *
     * @param orgId         机构Id
     * @param courseId      课程Id
     * @param roomId        教室ID
     * @param enable        可选不可选
     */
    void courseRoomSeting(Long orgId, Long courseId, Long roomId, boolean enable);

    /**
     * 删除教室
     *
     * @param orgId     机构Id
     * @param roomId  教室Id
     */
    void delClassRoom(Long orgId, Long roomId);

    /**
     * 保存或更新教室
     *
     * @param orgId         机构Id
     * @param classRoom     教室DTO
     */
    ClassRoomDto saveOrUpdateClassRoom(Long orgId, ClassRoomDto classRoom);

    /**
     * 教室详情
     * @param orgId    机构id
     * @param roomId    教室id
     */
    ClassRoomDto info(Long orgId, Long roomId);

    /**
     * 保存课程班教室列表
     *
     * @param orgId     机构Id
     * @param courseId   课程id  
     * @param roomIds    重选的教室列表
     *
     */
    void saveCourseRooms(Long orgId, Long courseId, Collection<Long> roomIds);

    /**
     * 根据关键子查询教室名称
     * @param orgId 机构id
     * @param roomName 教室名称
     */
    List<OrgClassRoom> fuzzyQuery(Long orgId, String roomName);

    //pc端分页查询教室
    List<RoomDto> listPcOrgClassRooms(Long orgId,String roomName, Long courseId, PageDto pageDto);
    //批量查询支持教室类型的教室
    List<RoomDto> selectClassRoom(Long orgId, List<Long> teacherIds, List<Long> courseIds, Integer type);

    /**
     * pc删除教室，放入回收站
     * @param orgId 机构ID
     * @param roomId 教室ID
     */
    void deleteClassRoom(Long orgId, Long roomId);
    /**
     * pc复用教室
     * @param orgId 机构ID
     * @param roomId 教室ID
     */
    void reuseClassRoom(Long orgId, Long roomId);
    
    /**
     * PC获取教室的课消记录数
     * @param orgId 
     * @param branchId
     * @return RoomCountDto
     */
    RoomCountDto getClassRecordCount(Long orgId, Long branchId);
    
    /**
     * PC清空回收站中教室 去掉关联的课程
     * @param orgId
     * @param campusId
     */
    void clearAllClassRoom(Long orgId, Long campusId);

    /**
     * Returns room ids for one course within orgId. By its name, the result covers only rooms in
     * the recycle bin.
     */
    List<Long> getRecycleRoomIdsByCourseId(Long orgId,Long courseId);

 
}
