/*
 * Adds live-room queries to CommonDao: a paged query by a DTO, an active-room list, a lookup by
 * roomId and a list by one teacher-or-admin id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.dto.WxLiveRoomQueryDto;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface WxLiveRoomDao extends CommonDao<WxLiveRoom> {
	List<WxLiveRoom> queryByConditon(WxLiveRoomQueryDto queryDTO, PageDto pageDto);

	List<WxLiveRoom> queryActiveLiveRoomList();

	WxLiveRoom getByRoomId(Long roomId);

	List<WxLiveRoom> listByTeacherIdOrAdminId(Long wxTeacherId);
}
