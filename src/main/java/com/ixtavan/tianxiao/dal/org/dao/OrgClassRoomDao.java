/*
 * Declares data access for OrgClassRoom records on top of CommonDao: filtered and paged room
 * lists, room-name maps by id, per-room refresh, and methods named for logical deletion and
 * recycle-bin moves.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgClassRoomDao extends CommonDao<OrgClassRoom> {

    /**
     * mobileShow and recycleStatus are boxed and may be null at the language level; columns may be
     * left empty.
     */
    List<OrgClassRoom> getClassRoom(Long orgId, String roomName, Long branchId, Boolean mobileShow, Integer recycleStatus,
     PageDto pageDto, String... columns);

    Map<Long, String> getRoomName(Long orgId, Collection<Long> roomIds);

    /**
     * Takes a primitive long, like moveToRecycleBin and removeFromRecycleBin, so a null Long
     * argument throws NullPointerException on unboxing.
     */
    int delLogicallyById(long classRoomId);

    void refreshClassRoom(Long classRoomId, Long orgId);

    List<OrgClassRoom> getOrgClassRoomListByRoomIds(Collection<Long> roomIds);

    List<OrgClassRoom> getOrgClassRoomByNameAndIds(Long orgId, Collection<Long> roomIds, String name);

    List<OrgClassRoom> queryListByParam(Long orgId, String roomNameFilter, Collection<Long> roomIds, PageDto dto);
    
	/**
	 * 教室列表
	 * @param orgId
	 * @param branchId
	 * @param recycleStatus
	 * @param order
	 * @param name
	 * @param pageDto
	 * @return
	 */
	List<OrgClassRoom> getOrgClassRoomsList(Long orgId, Long branchId, Integer recycleStatus,
			Integer order, String name, PageDto pageDto);

	int moveToRecycleBin(long roomId);

    int removeFromRecycleBin(long classroomId);
    
    List<Long> getRecycleRoomId(Long orgId,Collection<Long> roomIds);
}
