/*
 * Keeps the cloud live room of each lesson through WxLiveRoomDao. Lookups and writes by org and
 * lesson use the lessonKey map, so they match only rows with the normal delete status. Writes
 * stamp updateTime, and new rows also get createTime and a user count of 0. Deleting sets isDel
 * instead of removing the row. buildLessonLiveView turns rooms into views whose status comes from
 * the current time. refreshRoomUser copies entry counts from WxRoomUserCountDao into the rooms
 * that queryActiveLiveRoomList returns, with one count query per org.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.WxLiveRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.WxRoomUserCountDao;
import com.ixtavan.tianxiao.dal.org.dto.WxLiveRoomQueryDto;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.dal.org.po.WxRoomUserCount;
import com.ixtavan.tianxiao.sal.wx.api.WxLiveRoomService;
import com.ixtavan.tianxiao.sal.wx.enums.RoomStatus;
import com.ixtavan.tianxiao.sal.wx.model.WxLiveLessonView;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The cloud live rooms of live lessons (wx_live_room, one live row per org and lesson; deleting marks it deleted).
 */
@Service
public class WxLiveRoomServiceImpl implements WxLiveRoomService {

    @Autowired
    private WxLiveRoomDao wxLiveRoomDao;
    @Autowired
    private WxRoomUserCountDao wxRoomUserCountDao;

    @Override
    public WxLiveRoom getByRoomId(Long roomId) {
        return wxLiveRoomDao.getByRoomId(roomId);
    }

    @Override
    public Long getLessonRoomId(Long orgId, Long lessonId) {
        WxLiveRoom room = getLessonRoom(orgId, lessonId);
        // Gives null when the org's lesson has no room with the normal delete status.
        return room == null ? null : room.getRoomId();
    }

    @Override
    public WxLiveRoom getLessonRoom(Long orgId, Long lessonId) {
        // The key includes the normal delete status, so a deleted room is not found; if several
        // rows match, the first one returned is used.
        List<WxLiveRoom> rooms = wxLiveRoomDao.queryByCondition(lessonKey(orgId, lessonId), null);
        return rooms.isEmpty() ? null : rooms.get(0);
    }

    @Override
    public Map<Long, WxLiveRoom> queryMapByOrgLessonIds(Long orgId, Collection<Long> lessonIds) {
        // Keyed by lesson id, so if two rooms share a lesson id, the later row in the list
        // replaces the earlier one.
        Map<Long, WxLiveRoom> map = new HashMap<>();
        for (WxLiveRoom room : queryListByOrgLessonIds(orgId, lessonIds)) {
            map.put(room.getLessonId(), room);
        }
        return map;
    }

    @Override
    public List<WxLiveRoom> queryListByOrgLessonIds(Long orgId, Collection<Long> lessonIds) {
        // A null or empty id collection returns a new empty list without querying.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return new ArrayList<>();
        }
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        // The value is the whole collection, so a room of any of these lessons matches.
        condition.put("lessonId", lessonIds);
        condition.put("isDel", DeleteStatus.NORMAL.getValue());
        return wxLiveRoomDao.queryByCondition(condition, null);
    }

    @Override
    public void save(WxLiveRoom wxLiveRoom) {
        Date now = new Date();
        // A saved room always starts with the normal delete status, whatever the caller set.
        wxLiveRoom.setIsDel(DeleteStatus.NORMAL.getValue());
        // Only a null count is defaulted to 0; a count the caller set is kept.
        if (wxLiveRoom.getUserCount() == null) {
            wxLiveRoom.setUserCount(0L);
        }
        wxLiveRoom.setCreateTime(now);
        wxLiveRoom.setUpdateTime(now);
        wxLiveRoomDao.save(wxLiveRoom);
    }

    /** Writes the set fields of the room with the id. */
    @Override
    public void update(WxLiveRoom wxLiveRoom) {
        wxLiveRoom.setUpdateTime(new Date());
        wxLiveRoomDao.update(wxLiveRoom);
    }

    /** Writes the set fields (room id, title, teacher, admin, times, play-back, user count) of the org's lesson room. */
    @Override
    public void updateByLessonId(WxLiveRoom room) {
        // The key is built first and the set values are merged into it at the end; none of the
        // value names (roomId ... updateTime) clash with orgId, lessonId or isDel.
        Map<String, Object> params = lessonKey(room.getOrgId(), room.getLessonId());
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("roomId", room.getRoomId());
        values.put("title", room.getTitle());
        values.put("teacherId", room.getTeacherId());
        values.put("adminId", room.getAdminId());
        values.put("startTime", room.getStartTime());
        values.put("endTime", room.getEndTime());
        values.put("playBack", room.getPlayBack());
        values.put("userCount", room.getUserCount());
        // Dropping nulls leaves those columns unchanged; for example, a room with only title and
        // userCount set writes title, userCount and updateTime.
        values.values().removeIf(v -> v == null);
        // Added after the null filter so the update time is always written.
        values.put("updateTime", new Date());
        params.putAll(values);
        // The remaining keys of values, in insertion order, name the columns to set.
        wxLiveRoomDao.update(params, values.keySet().toArray(new String[0]));
    }

    @Override
    public void delete(Long orgId, Long lessonId) {
        Map<String, Object> params = lessonKey(orgId, lessonId);
        // Replaces the normal delete status that lessonKey put under the same name.
        params.put("isDel", DeleteStatus.DELETED.getValue());
        params.put("updateTime", new Date());
        wxLiveRoomDao.update(params, "isDel", "updateTime");
    }

    @Override
    public List<WxLiveRoom> queryByConditon(WxLiveRoomQueryDto queryCondition, PageDto pageDto) {
        return wxLiveRoomDao.queryByConditon(queryCondition, pageDto);
    }

    /** One view per room, its status told by the current time. */
    @Override
    public List<WxLiveLessonView> buildLessonLiveView(Long orgId, List<WxLiveRoom> wxLiveRoomList) {
        List<WxLiveLessonView> views = new ArrayList<>();
        // A null list gives an empty list rather than an exception.
        if (wxLiveRoomList == null) {
            return views;
        }
        // One instant for all rooms, so every room in a call is judged against the same time.
        Date now = new Date();
        for (WxLiveRoom room : wxLiveRoomList) {
            WxLiveLessonView view = new WxLiveLessonView();
            view.setLessonId(room.getLessonId());
            view.setCourseId(room.getCourseId());
            view.setRoomId(room.getRoomId());
            view.setName(room.getTitle());
            view.setStartTime(room.getStartTime());
            view.setEndTime(room.getEndTime());
            view.setTeacherId(room.getTeacherId());
            view.setPlayBack(room.getPlayBack());
            view.setUserCount(room.getUserCount());
            // The start test runs first, so a room whose start is still ahead counts as not begun
            // even if its end has passed; with both times null, the room counts as ongoing. For
            // example, start 10:00, end 11:00 and now 11:30 gives END.
            if (room.getStartTime() != null && room.getStartTime().after(now)) {
                view.setRoomStatus(RoomStatus.NOT_BEGIN.getCode());
            } else if (room.getEndTime() != null && room.getEndTime().before(now)) {
                view.setRoomStatus(RoomStatus.END.getCode());
            } else {
                view.setRoomStatus(RoomStatus.ON_GOING.getCode());
            }
            views.add(view);
        }
        return views;
    }

    @Override
    public List<WxLiveRoom> queryActiveLiveRoomList() {
        return wxLiveRoomDao.queryActiveLiveRoomList();
    }

    /**
     * Copies the user count of each room live now from the rooms' entry counts (wx_room_user_count) into the room.
     */
    @Override
    public void refreshRoomUser() {
        // Caches each org's counts, so an org with several active rooms is queried only once.
        Map<Long, List<WxRoomUserCount>> countsByOrg = new HashMap<>();
        for (WxLiveRoom room : queryActiveLiveRoomList()) {
            List<WxRoomUserCount> counts = countsByOrg.computeIfAbsent(room.getOrgId(),
                    orgId -> wxRoomUserCountDao.queryByOrgIdForUpdate(orgId, false));
            for (WxRoomUserCount count : counts) {
                // Writes only when the counts differ; Objects.equals also compares null counts
                // without failing.
                if (Objects.equals(count.getRoomId(), room.getRoomId())
                        && !Objects.equals(count.getUserCount(), room.getUserCount())) {
                    // A fresh object with only the id and the count, so update writes just those
                    // plus updateTime. If several count rows match one room, each differing row
                    // writes, and the last one stays.
                    WxLiveRoom changed = new WxLiveRoom();
                    changed.setId(room.getId());
                    changed.setUserCount(count.getUserCount());
                    update(changed);
                }
            }
        }
    }

    /** Writes the play-back status of the room with the room id. */
    @Override
    public void updatePlaybackStatus(WxLiveRoom wxLiveRoom) {
        // Matched by room id alone; the org and the delete status are not part of this map.
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", wxLiveRoom.getRoomId());
        params.put("playBack", wxLiveRoom.getPlayBack());
        params.put("updateTime", new Date());
        wxLiveRoomDao.update(params, "playBack", "updateTime");
    }

    /**
     * Builds the org, lesson and normal delete status key shared by the lookups, updates and
     * deletes here; each call returns a new map that callers add to.
     */
    private static Map<String, Object> lessonKey(Long orgId, Long lessonId) {
        Map<String, Object> key = new HashMap<>();
        key.put("orgId", orgId);
        key.put("lessonId", lessonId);
        key.put("isDel", DeleteStatus.NORMAL.getValue());
        return key;
    }
}
