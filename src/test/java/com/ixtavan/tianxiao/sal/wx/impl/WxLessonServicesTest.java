/*
 * Checks the lesson services against the database and a cloud HTTP API whose base URL comes from
 * the config properties. The helpers post to cloud paths and parse the JSON replies; cloudRoom
 * looks a room up in the full room list. The tests follow a live lesson's room on the cloud
 * through add, edit and delete. They also check that a live lesson must end after it starts, and
 * that a video lesson shows its cloud video's length and may only use its own org's sources. The
 * counter service is checked for staying within a maximum and never going below zero.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.WxCloudSourceDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.WxCloudSource;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wx.api.WxCommonCounterService;
import com.ixtavan.tianxiao.sal.wx.api.WxLessonService;
import com.ixtavan.tianxiao.sal.wx.api.WxLiveRoomService;
import com.ixtavan.tianxiao.sal.wx.enums.RoomStatus;
import com.ixtavan.tianxiao.sal.wx.model.WxCommonCounterKey;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseLessonDto;
import com.ixtavan.tianxiao.sal.wx.model.WxLiveLessonView;
import com.ixtavan.tianxiao.sal.wx.model.WxVideoLessonView;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Live lessons with their rooms on the cloud stand-in, video lessons with their cloud videos, and the counters.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WxLessonServicesTest {

    @Autowired
    private WxLessonService wxLessonService;
    @Autowired
    private WxLiveRoomService wxLiveRoomService;
    @Autowired
    private WxCommonCounterService wxCommonCounterService;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private WxCloudSourceDao wxCloudSourceDao;

    private static long id() {
        // Ids are in [1,000,000,000, 9,000,000,000), beyond int range. This is fine here because
        // all these ids are passed as long.
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    private static JSONObject cloud(String path, Map<String, ?> params) {
        // The path is appended to the configured base URL, the params go in the POST, and the
        // reply body is parsed as one JSON object.
        return JSON.parseObject(HttpClientUtils.doPost(PropertiesReader.getValue("config", "baijiacloud.api.url") + path,
                params));
    }

    private static JSONObject cloudRoom(Long roomId) {
        // Fetches the whole room list on every call and scans it in order. It returns null when no
        // room_id matches, and the delete check relies on that.
        JSONArray rooms = cloud("/_data/rooms", new HashMap<>()).getJSONArray("data");
        for (int i = 0; i < rooms.size(); i++) {
            // Calling equals on roomId means a room whose room_id is missing, giving null from
            // getLong, is skipped rather than throwing.
            if (roomId.equals(rooms.getJSONObject(i).getLong("room_id"))) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    private static WxCourseLessonDto lesson(long courseId, String name, long startInMinutes) {
        WxCourseLessonDto dto = new WxCourseLessonDto();
        dto.setCourseId(courseId);
        dto.setName(name);
        // startInMinutes is an offset from now: 60 gives one hour ahead. The end is 3,600,000 ms,
        // one hour, after the start.
        dto.setStartTime(new Date(System.currentTimeMillis() + startInMinutes * 60_000L));
        dto.setEndTime(new Date(dto.getStartTime().getTime() + 3600_000L));
        // Teacher 7 is read back from the lesson view below.
        dto.setTeacherId(7L);
        dto.setLiveType(1);
        return dto;
    }

    @Test
    void aLiveLessonKeepsItsRoomOnTheCloud() {
        long orgId = id();
        long courseId = id();
        WxCourseLessonDto dto = lesson(courseId, "第一讲", 60);
        // After the add, the test reads the new lesson id from the dto and looks up the lesson's
        // room by it.
        wxLessonService.addLiveClassLesson(orgId, dto);
        Map<Long, WxLiveRoom> rooms = wxLiveRoomService.queryMapByOrgLessonIds(orgId, Collections.singleton(dto.getLessonId()));
        Long roomId = rooms.get(dto.getLessonId()).getRoomId();
        assertEquals("第一讲", cloudRoom(roomId).getString("title"));
        // The cloud keeps start_time in seconds, so the millisecond start is divided by 1000
        // before comparing.
        assertEquals(dto.getStartTime().getTime() / 1000, cloudRoom(roomId).getLongValue("start_time"));

        WxLiveLessonView view = wxLessonService.getLiveClassLesson(orgId, dto.getLessonId());
        // The start is an hour ahead, so the room has not begun.
        assertEquals(RoomStatus.NOT_BEGIN.getCode(), view.getRoomStatus());
        assertEquals(7L, view.getTeacherId().longValue());

        dto.setName("第一讲(改)");
        // The start moves one minute into the past while the end stays one hour after the old
        // start, so the listed lesson is now ongoing.
        dto.setStartTime(new Date(System.currentTimeMillis() - 60_000L));
        wxLessonService.editLiveClassLesson(orgId, dto);
        assertEquals("第一讲(改)", cloudRoom(roomId).getString("title"));
        assertEquals("第一讲(改)", orgClassLessonDao.getById(dto.getLessonId()).getName());
        assertEquals(RoomStatus.ON_GOING.getCode(),
                wxLessonService.listLiveClassLesson(orgId, courseId, null).get(0).getRoomStatus());

        // A delete must remove the cloud room and the local room mapping, and mark the lesson row
        // with delStatus 1 rather than dropping it.
        wxLessonService.deleteLiveClassLesson(orgId, dto.getLessonId());
        assertNull(cloudRoom(roomId));
        assertTrue(wxLiveRoomService.queryMapByOrgLessonIds(orgId, Collections.singleton(dto.getLessonId())).isEmpty());
        assertEquals(1, orgClassLessonDao.getById(dto.getLessonId()).getDelStatus().intValue());
    }

    @Test
    void aLiveLessonMustEndAfterItStarts() {
        long orgId = id();
        long courseId = id();
        WxCourseLessonDto dto = lesson(courseId, "倒序", 60);
        // An end equal to the start is refused. The empty list afterwards shows no lesson row was
        // left behind.
        dto.setEndTime(dto.getStartTime());
        assertThrows(BussinessException.class, () -> wxLessonService.addLiveClassLesson(orgId, dto));
        assertTrue(wxLessonService.listLiveClassLesson(orgId, courseId, null).isEmpty());
    }

    @Test
    void aVideoLessonShowsItsCloudVideosLength() {
        long orgId = id();
        long courseId = id();
        long cloudId = id();
        Map<String, Object> video = new HashMap<>();
        // Seeds a cloud video with length 150 under a random cloud id. The local source then
        // points at it through cloudId.
        video.put("video_id", cloudId);
        video.put("name", "lesson.mp4");
        video.put("length", 150);
        cloud("/_data/video", video);
        WxCloudSource source = new WxCloudSource();
        source.setOrgId(orgId);
        source.setCloudId(cloudId);
        source.setName("第一课视频");
        source.setIsDel(0);
        wxCloudSourceDao.save(source);

        WxCourseLessonDto dto = new WxCourseLessonDto();
        dto.setCourseId(courseId);
        dto.setName("录播一");
        // The source id is read after save, so save is expected to fill it in.
        dto.setSourceId(source.getId());
        wxLessonService.addVideoClassLesson(orgId, dto);

        OrgClassLesson lesson = orgClassLessonDao.getById(dto.getLessonId());
        List<WxVideoLessonView> views = wxLessonService.getVideoLessonViewList(orgId, Arrays.asList(lesson));
        assertEquals(1, views.size());
        // The length comes from the cloud video, while the name comes from the local source row.
        assertEquals(150, views.get(0).getLength().intValue());
        assertEquals("第一课视频", views.get(0).getSourceName());
        assertEquals(dto.getLessonId(), wxLessonService.listVideoClassLesson(orgId, courseId).get(0).getLessonId());

        wxLessonService.deleteVideoClassLesson(orgId, dto.getLessonId());
        // The same lesson object is passed again after the delete, and the view list comes back
        // empty.
        assertTrue(wxLessonService.getVideoLessonViewList(orgId, Arrays.asList(lesson)).isEmpty());
    }

    @Test
    void aVideoLessonPlaysOnlyItsOrgsSources() {
        WxCloudSource source = new WxCloudSource();
        source.setOrgId(id());
        source.setCloudId(id());
        source.setIsDel(0);
        wxCloudSourceDao.save(source);
        WxCourseLessonDto dto = new WxCourseLessonDto();
        dto.setCourseId(id());
        dto.setName("别家的视频");
        dto.setSourceId(source.getId());
        // The source belongs to one random org, but the lesson is added under another random org
        // id, so the add is refused.
        assertThrows(BussinessException.class, () -> wxLessonService.addVideoClassLesson(id(), dto));
    }

    @Test
    void countersCountUpToTheirLimitAndNotBelowZero() {
        // The counter is keyed by the main key type plus the course id as text, so each run gets
        // its own counter.
        String course = String.valueOf(id());
        WxCommonCounterKey key = new WxCommonCounterKey();
        key.setMainKey(WxCommonCounterKey.MainKeyType.course_order_count.name());
        key.setSecondaryKey(course);
        // Trace: addOne makes 1, addOneForMaxValue with max 2 makes 2, and a second call is
        // refused at 2. The map lookup also asks for a key "none" that was never counted.
        assertTrue(wxCommonCounterService.addOne(key));
        assertTrue(wxCommonCounterService.addOneForMaxValue(key, 2L));
        assertFalse(wxCommonCounterService.addOneForMaxValue(key, 2L));
        assertEquals(2L, wxCommonCounterService.getMapByKeys(key.getMainKey(), Arrays.asList(course, "none"))
                .get(course).longValue());
        // Going down from 2: 1, then 0, and a third subOne is refused, leaving 0.
        assertTrue(wxCommonCounterService.subOne(key));
        assertTrue(wxCommonCounterService.subOne(key));
        assertFalse(wxCommonCounterService.subOne(key));
        assertEquals(0L, wxCommonCounterService.getCurrentCountByKey(key).longValue());
    }
}
