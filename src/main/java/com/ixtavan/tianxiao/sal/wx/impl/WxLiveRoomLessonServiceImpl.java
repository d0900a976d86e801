/*
 * Keeps a live lesson's cloud room and its wx_live_room record in step: each call goes to RoomApi
 * first, and only an accepted answer is mirrored through WxLiveRoomService, so a refusal leaves
 * the local record untouched and the cloud's result goes back to the caller. Rooms are found by
 * org and lesson id, so update falls back to create when the lesson has none, and delete then
 * returns null. The asyn forms queue the same calls on one worker thread and only log refusals.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.sal.cloud.api.RoomApi;
import com.ixtavan.tianxiao.sal.cloud.model.response.DefaultApiResult;
import com.ixtavan.tianxiao.sal.wx.api.WxLiveRoomLessonService;
import com.ixtavan.tianxiao.sal.wx.api.WxLiveRoomService;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseLessonDto;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps a live lesson's room on the cloud platform in step with the lesson: the room is created, changed and
 * deleted there (RoomApi) and, when the platform accepts, in wx_live_room. The asyn* forms do the same on a worker
 * thread.
 */
@Service
public class WxLiveRoomLessonServiceImpl implements WxLiveRoomLessonService {

    private static final Logger log = LoggerFactory.getLogger(WxLiveRoomLessonServiceImpl.class);

    /**
     * One thread runs the queued asyn calls in the order they were submitted; as a daemon it does
     * not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wx-live-room");
        t.setDaemon(true);
        return t;
    });

    @Autowired
    private RoomApi roomApi;
    @Autowired
    private WxLiveRoomService wxLiveRoomService;

    /** A cloud room for the lesson (title, times and live type), kept with the lesson's teacher. */
    @Override
    public DefaultApiResult create(OrgClassLesson lesson, Integer liveType, WxCourseLessonDto lessonDto) {
        DefaultApiResult result = roomApi.createRoom(lesson.getName(), lesson.getStartTime(), lesson.getEndTime(),
                liveType);
        if (result.isSuccess()) {
            WxLiveRoom room = new WxLiveRoom();
            room.setOrgId(lesson.getOrgId());
            room.setCourseId(lesson.getCourseId());
            room.setLessonId(lesson.getId());
            // The cloud's room id, taken from "room_id" in its answer, is what update and delete
            // later address the cloud room by.
            room.setRoomId(result.getData().getLong("room_id"));
            room.setTitle(lesson.getName());
            room.setTeacherId(lessonDto == null ? null : lessonDto.getTeacherId());
            room.setStartTime(lesson.getStartTime());
            room.setEndTime(lesson.getEndTime());
            // A new room starts with playBack 0.
            room.setPlayBack(0);
            wxLiveRoomService.save(room);
        }
        return result;
    }

    /** Changes the lesson's cloud room (creates one when the lesson has none). */
    @Override
    public DefaultApiResult update(OrgClassLesson lesson, Integer liveType, WxCourseLessonDto lessonDto) {
        WxLiveRoom room = wxLiveRoomService.getLessonRoom(lesson.getOrgId(), lesson.getId());
        if (room == null) {
            return create(lesson, liveType, lessonDto);
        }
        DefaultApiResult result = roomApi.updateRoom(room.getRoomId(), lesson.getName(), lesson.getStartTime(),
                lesson.getEndTime());
        if (result.isSuccess()) {
            // A fresh object carries the row id and the changed fields; without a dto the teacher
            // is left unset on it.
            WxLiveRoom changed = new WxLiveRoom();
            changed.setId(room.getId());
            changed.setTitle(lesson.getName());
            changed.setStartTime(lesson.getStartTime());
            changed.setEndTime(lesson.getEndTime());
            if (lessonDto != null) {
                changed.setTeacherId(lessonDto.getTeacherId());
            }
            wxLiveRoomService.update(changed);
        }
        return result;
    }

    /** Deletes the lesson's cloud room; null when the lesson has none. */
    @Override
    public DefaultApiResult delete(OrgClassLesson lesson) {
        WxLiveRoom room = wxLiveRoomService.getLessonRoom(lesson.getOrgId(), lesson.getId());
        if (room == null) {
            return null;
        }
        DefaultApiResult result = roomApi.deleteRoom(room.getRoomId());
        if (result.isSuccess()) {
            // The local room is removed only after the cloud accepted the delete.
            wxLiveRoomService.delete(lesson.getOrgId(), lesson.getId());
        }
        return result;
    }

    @Override
    public void asynCreate(OrgClassLesson lesson, Integer liveType, WxCourseLessonDto lessonDto) {
        // The caller returns at once and never sees the result, which is only logged when refused.
        executor.execute(() -> logFailure("create", lesson, create(lesson, liveType, lessonDto)));
    }

    @Override
    public void asynUpdate(OrgClassLesson lesson, Integer liveType, WxCourseLessonDto lessonDto) {
        executor.execute(() -> logFailure("update", lesson, update(lesson, liveType, lessonDto)));
    }

    @Override
    public void asynDelete(OrgClassLesson lesson) {
        executor.execute(() -> logFailure("delete", lesson, delete(lesson)));
    }

    @PreDestroy
    public void close() {
        // Stops taking new asyn calls; queued ones may still run, but being on a daemon thread
        // they do not hold up JVM exit.
        executor.shutdown();
    }

    private static void logFailure(String call, OrgClassLesson lesson, DefaultApiResult result) {
        // A null result, meaning a delete of a lesson with no room, is not logged.
        if (result != null && !result.isSuccess()) {
            log.warn("live room {} of lesson {} refused: {} {}", call, lesson.getId(), result.getCode(), result.getMsg());
        }
    }
}
